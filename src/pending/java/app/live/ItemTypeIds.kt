package app.live

/**
 * Ids are consecutive values of the shared counter, so their numbers depend on when this object is
 * first initialised. Inserting or reordering a declaration shifts every id after it.
 */
object ItemTypeIds {
    /**
     * Stays -1 until assigned, and only this object can assign it.
     */
    var defaultTypeId: Int = -1
        private set

    // every id is taken from the shared item type counter, in declaration order
    val typeId1: Int = nextItemTypeId++
    val typeId2: Int = nextItemTypeId++
    val typeId3: Int = nextItemTypeId++
    val typeId4: Int = nextItemTypeId++
    val typeId5: Int = nextItemTypeId++
    val typeId6: Int = nextItemTypeId++
    val typeId7: Int = nextItemTypeId++
    val typeId8: Int = nextItemTypeId++
    val typeId9: Int = nextItemTypeId++
    val typeId10: Int = nextItemTypeId++
    val typeId11: Int = nextItemTypeId++
    val typeId12: Int = nextItemTypeId++
    val typeId13: Int = nextItemTypeId++
    val typeId14: Int = nextItemTypeId++
    val typeId15: Int = nextItemTypeId++
    val typeId16: Int = nextItemTypeId++
    val typeId17: Int = nextItemTypeId++
    val typeId18: Int = nextItemTypeId++
    val typeId19: Int = nextItemTypeId++
    val typeId20: Int = nextItemTypeId++
    val typeId21: Int = nextItemTypeId++
    val typeId22: Int = nextItemTypeId++
    val typeId23: Int = nextItemTypeId++
    val typeId24: Int = nextItemTypeId++
    val typeId25: Int = nextItemTypeId++
    val typeId26: Int = nextItemTypeId++
    val typeId27: Int = nextItemTypeId++
    val typeId28: Int = nextItemTypeId++
    val typeId29: Int = nextItemTypeId++
    val typeId30: Int = nextItemTypeId++
}
