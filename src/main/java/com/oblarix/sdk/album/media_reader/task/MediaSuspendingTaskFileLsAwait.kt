/*
 * Suspending MediaSuspendingTask extension that hands the bean straight to onMediaList and returns
 * its ResultWrapper.
 */
package com.oblarix.sdk.album.media_reader.task

import com.oblarix.sdk.album.bean.FunctionBean

/**
 * 获取媒体目录资源管理
 */
internal suspend fun MediaSuspendingTask.fileLsAwait(bean: FunctionBean): ResultWrapper {
    return onMediaList(bean)
}
