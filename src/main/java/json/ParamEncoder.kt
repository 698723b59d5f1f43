package json

import com.google.gson.Gson

/** A plan's parameters as the JSON that the blocks screen reads back with Gson. */
class ParamEncoder {
    /**
     * The value's runtime fields become JSON keys, so renaming them changes what is read.
     */
    fun encode(value: Any): String = Gson().toJson(value)
}
