// Stand-in for ikidou's TypeBuilder (not served by any registry): builds the parameterized types
// (List<T>, Map<K, V>, nested) that Gson needs; the type itself comes from Gson's TypeToken.
package ikidou.reflect

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class TypeBuilder private constructor(private val raw: Class<*>, private val parent: TypeBuilder?) {

    private val args = mutableListOf<Type>()

    fun addTypeParam(type: Type): TypeBuilder {
        args.add(type)
        return this
    }

    /**
     * Opens a type argument that is itself parameterized; endSubType() closes it.
     */
    fun beginSubType(raw: Class<*>): TypeBuilder = TypeBuilder(raw, this)

    fun endSubType(): TypeBuilder {
        val p = parent ?: throw IllegalStateException("endSubType() without beginSubType()")
        p.args.add(build())
        return p
    }

    fun build(): Type =
        if (args.isEmpty()) raw else TypeToken.getParameterized(raw, *args.toTypedArray()).type

    companion object {
        @JvmStatic
        fun newInstance(raw: Class<*>): TypeBuilder = TypeBuilder(raw, null)
    }
}
