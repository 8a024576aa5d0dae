/*
 * Stores and restores lists of online message beans as one JSON string per id in the xUtils
 * database that Tingle configures. saveOnLineMsg serializes the collection and writes it on a
 * background task through OnLineMsgBeanWrapper. findOnLineMsg reads the first row whose indexId
 * matches and parses the JSON array. It rebuilds each element as the bean class registered for its
 * itemType, then passes the list to the callback through x.task().post.
 */
package com.oblarix.sdk.steer.data_base

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.oblarix.sdk.gift_in.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.blankj.utilcode.util.GsonUtils
import org.xutils.x
import com.oblarix.sdk.tingle.Tingle

class DbHelper private constructor(){

    companion object {
        private const val TAG = "DbHelper"

        @Volatile
        private var mInstance: DbHelper? = null
        @Synchronized
        fun withDbHelper(): DbHelper {
            return mInstance ?: DbHelper().also { mInstance = it }
        }
    }

    fun findOnLineMsg(mId:String, res:(List<OnLineMsgBean>)->Unit){
        val msgList = mutableListOf<OnLineMsgBean>()
        x.task().run {
            var data : String = x.getDb(Tingle.getDaoConfig())
                        .selector(OnLineMsgBeanWrapper::class.java)
                        .where("indexId", "in", arrayOf(mId))
                        .findFirst()?.getData().orEmpty()

            try {
                val element = JsonParser().parse(data)
                // Input that is not a JSON array leaves the list empty, but the callback still
                // runs.
                if (element is JsonArray) {
                    for (obj in element) {
                        if (obj is JsonObject) {
                            // If an element lacks itemType, the exception is caught below and the
                            // callback is never invoked.
                            val itemType = obj["itemType"].asInt
                            // the last model with a matching item type decides the target class
                            val modelMap = mutableMapOf<Int, OnLineMsgBean>()
                            for (model in OnLineMsgBean.modelList()) {
                                modelMap[model.itemType] = model
                            }
                            // Elements whose itemType has no registered model are skipped.
                            modelMap[itemType] ?: continue
                            val cls = modelMap[itemType]?.javaClass
                            // Round-trips the element through JSON text so Gson can build it as
                            // the concrete class.
                            val model = cls?.let { GsonUtils.fromJson(GsonUtils.toJson(obj), it) }
                            model?.let { msgList.add(it) }
                        }
                    }
                }
                x.task().post {
                    res.invoke(msgList)
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    fun saveOnLineMsg(mId:String, msgs:Collection<OnLineMsgBean>){
        // The wrapper is built on the caller's thread; only the database write runs in the task.
        val wrapper = OnLineMsgBeanWrapper().setIndexId(mId).setData(GsonUtils.toJson(msgs))
        x.task().run {
            x.getDb(Tingle.getDaoConfig()).saveOrUpdate(wrapper)
        }
    }

}
