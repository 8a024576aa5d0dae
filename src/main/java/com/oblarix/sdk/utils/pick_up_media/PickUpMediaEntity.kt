package com.oblarix.sdk.utils.pick_up_media

/**
 * A picked image or video, copied to a local file at path. Equal picks have equal paths.
 */
data class PickUpMediaEntity(val path: String)
