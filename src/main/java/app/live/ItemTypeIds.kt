package app.live

/**
 * The shared item type counter: HomeCache.nextId read and advanced under this name, so the ids
 * below and every other taker of HomeCache.nextId never hand out the same value twice.
 */
var nextItemTypeId: Int
    get() = HomeCache.nextId
    set(value) {
        HomeCache.nextId = value
    }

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
    val typeId31: Int = nextItemTypeId++

    // Names the lists use for the ids above: each reads one typeIdN, so a list's data source and
    // its adapter agree on the value.
    val blankType: Int get() = typeId1
    val typeEmpty: Int get() = typeId1
    val emptyType: Int get() = typeId1
    val emptyTypeId: Int get() = typeId1
    val blankSecondType: Int get() = typeId2
    val blankThirdType: Int get() = typeId3
    val blankFourthType: Int get() = typeId4
    val blankFifthType: Int get() = typeId5
    val roomType: Int get() = typeId6
    val typePopular: Int get() = typeId6
    val liveItemViewType: Int get() = typeId6
    val bannerType: Int get() = typeId7
    val typePopularBanner: Int get() = typeId7
    val pkRoomType: Int get() = typeId8
    val pkItemViewType: Int get() = typeId8
    val roomSecondType: Int get() = typeId9
    val partyType: Int get() = typeId9
    val blankSeventhType: Int get() = typeId10
    val countriesType: Int get() = typeId11
    val EXPLORE_COUNTRY: Int get() = typeId11
    val labelsType: Int get() = typeId12
    val EXPLORE_LABEL_HEADER: Int get() = typeId12
    val blankEighthType: Int get() = typeId13
    val EXPLORE_HOT_HEADER: Int get() = typeId13
    val intArgType: Int get() = typeId14
    val roomThirdType: Int get() = typeId15
    val EXPLORE_ROOM: Int get() = typeId15
    val blankNinthType: Int get() = typeId16
    val EXPLORE_MORE_HEADER: Int get() = typeId16
    val intArgSecondType: Int get() = typeId17
    val streamerType: Int get() = typeId18
    val roomFourthType: Int get() = typeId19
    val HOTROOM: Int get() = typeId19
    val singleSpanType: Int get() = typeId19
    val VIEW_TYPE_ID19: Int get() = typeId19
    val labelsSecondType: Int get() = typeId20
    val LIVE_LABEL: Int get() = typeId20
    val VIEW_TYPE_ID20: Int get() = typeId20
    val pkInviteType: Int get() = typeId21
    val pkInviteSecondType: Int get() = typeId22
    val pkHistoryType: Int get() = typeId22
    val pkSeasonType: Int get() = typeId23
    val coinInfoType: Int get() = typeId24
    val memberType: Int get() = typeId25
    val liveMemberType: Int get() = typeId25
    val micApplyingType: Int get() = typeId26
    val rankTop3Type: Int get() = typeId27
    val rankType: Int get() = typeId28
    val cheapGiftType: Int get() = typeId29
    val roomFifthType: Int get() = typeId30
    // rows of the fans-brand list in the live input panel (LiveFansBrandAdapter)
    val fansBrandType: Int get() = typeId31
    // rows of the followed-dynamics list (DynamicAdapter): new-message hint, live strip, square
    val followNewMessageType: Int get() = typeId4
    val followLivesType: Int get() = typeId5
    val followSquareType: Int get() = typeId10
    // square rows of the all-dynamics list (DynamicSquareAdapter)
    val dynamicSquareType: Int get() = typeId5
    // rows of the nearby-dynamics list (NearByAdapter)
    val nearByType: Int get() = typeId4
    // the sixth blank row kind has no id of its own and stays at the unassigned value
    val blankSixthType: Int get() = defaultTypeId
}
