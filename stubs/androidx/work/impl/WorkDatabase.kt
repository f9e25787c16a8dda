// Stand-in for WorkManager's Room database (androidx.work is served only as an AAR): work specs kept in memory.
package androidx.work.impl

import model.WorkSpec

class WorkDatabase {
    @JvmField
    val workSpecs = ArrayList<WorkSpec>()
}
