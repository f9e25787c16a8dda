/*
 * Builds a work spec's key from its id plus its generation.
 */
package common

import model.WorkSpec

data class WorkGenerationalId(val workSpecId: String, val generation: Int)

object WorkSpecs {
    @JvmStatic
    fun generationalId(spec: WorkSpec) = WorkGenerationalId(spec.id, spec.generation)
}
