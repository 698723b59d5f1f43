package json

import com.google.gson.Gson
import com.ixdenix.ags.model.Block

/** A block as the JSON the block screens hand on in their "block" argument (read back with Gson). */
class BlockSerializer {
    /**
     * Block's field names become JSON keys, so renaming a field changes the argument.
     */
    fun serialize(block: Block): String = Gson().toJson(block)
}
