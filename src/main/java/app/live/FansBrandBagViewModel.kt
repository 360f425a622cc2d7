/*
 * Loads fan-brand definitions, a brand's gift-bag list and its detail from the API into observable
 * holders, and submits bag purchases. loadBagList also records each bag's remaining purchase
 * count, keyed by bagDefUuid. buyFansBag reads that map to refuse a purchase locally when the
 * count is 0, and lowers the count after a successful buy. The map starts empty, so the local
 * check only takes effect after loadBagList has delivered a non-empty list.
 */
package app.live

import live.ApiParams

import com.velmenia.live.R
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.FansBrandBagDetailDto
import com.velmenia.live.data.been.FansBrandBagListDto
import com.velmenia.live.data.been.FansBrandDefDetailDto
import com.velmenia.live.data.been.FansBrandDetailDto

class FansBrandBagViewModel : BaseViewModel() {

    /**
     * 粉丝品牌定义列表
     */
    val brandDefs = LiveDataHolder<List<FansBrandDefDetailDto>>()

    /**
     * 礼包列表
     */
    val bagList = LiveDataHolder<FansBrandBagListDto>()

    /**
     * 粉丝品牌详情
     */
    val brandDetail = LiveDataHolder<FansBrandDetailDto>()

    /**
     * 各礼包剩余可购买次数，用于判断礼包是否还可以购买
     */
    private val surplusCounts = mutableMapOf<String, Int?>()

    /**
     * 获取粉丝品牌定义列表
     */
    fun loadBrandDefs() {
        // The mapper reduces the response to its data payload before it is posted to brandDefs;
        // each call replaces the previous value.
        apiService().getBrandPriceList()
                .map(ApiResultDataMapper<List<FansBrandDefDetailDto>>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<List<FansBrandDefDetailDto>>() {
                    // Only successful results reach here. Errors fall to SimpleSubscriber's default
                    // handling.
                    override fun onNext(list: List<FansBrandDefDetailDto>) {
                        brandDefs.postValue(list)
                    }
                })
    }

    /**
     * 获取礼包列表
     */
    fun loadBagList(fbUuid: String) {
        apiService().getFansBrandBagList(ApiParams.getInstance().requestFbUuid(fbUuid))
                .map(ApiResultDataMapper<FansBrandBagListDto>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<FansBrandBagListDto>() {
                    override fun onNext(t: FansBrandBagListDto) {
                        bagList.postValue(t)
                        // Counts are stored only for a non-null, non-empty bagDef list. Entries
                        // from an earlier load stay in the map, so a bag missing from the new list
                        // keeps its old count.
                        t.bagDef?.let {
                            if (it.isNotEmpty()) {
                                storeSurplusCounts(it)
                            }
                        }
                    }
                })
    }

    /**
     * 存储各礼包的剩余可购买次数
     */
    private fun storeSurplusCounts(list: List<FansBrandBagDetailDto>?) {
        // A repeated bagDefUuid overwrites the earlier entry, so the last occurrence wins; a null
        // surplusBuyCount is stored as null.
        list?.let {
            it.forEach { dentity ->
                surplusCounts.put(dentity.bagDefUuid, dentity.surplusBuyCount)
            }
        }
    }

    /**
     * 获取粉丝品牌详情
     */
    fun loadBrandDetail(fbUuid: String) {
        apiService().getFansBrandDetail(ApiParams.getInstance().requestFbUuid(fbUuid))
                .map(ApiResultDataMapper<FansBrandDetailDto>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<FansBrandDetailDto>() {
                    override fun onNext(t: FansBrandDetailDto) {
                        brandDetail.postValue(t)
                    }
                })
    }

    /**
     * 购买粉丝品牌礼包
     */
    fun buyFansBag(bagDefUuid: String, fbUuid: String) {
        // Blocks only when the bag is known and its stored count is exactly 0; an unknown bag or a
        // null count goes on to the server request. Example: a list reporting 1 drops to 0 after
        // one successful buy, and the next call logs and returns here.
        if (surplusCounts.containsKey(bagDefUuid)) {
            surplusCounts[bagDefUuid]?.let {
                if (it == 0) {
                    logDebug(getResString(R.string.txt_buyfansbag_time_enough))
                    return
                }
            }
        }

        apiService().buyBrandBag(ApiParams.getInstance().requestBagDef(bagDefUuid, fbUuid))
                .compose(ApiResultTransformer<ApiResult<*>>())
                .ioToMain()
                .toRequest()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    override fun onNext(t: ApiResult<*>) {
                        "购买粉丝牌礼包接口提交上报".reportLog()
                        // Only errcode 0 counts as success; any other code leaves the stored count
                        // unchanged.
                        if (t.errcode == 0) {
                            logDebug(getResString(R.string.txt_buyfansbag_success))
                            if (surplusCounts.containsKey(bagDefUuid)) {
                                surplusCounts.put(bagDefUuid, surplusCounts[bagDefUuid]?.minus(1) as Int)
                            }
                        }
                    }

                    // Overrides the default error handling without calling super. A
                    // ServerException with code 4005 posts BuyFansBagErrorEvent, other server
                    // codes log the message, and both cases are reported; any other Throwable is
                    // dropped.
                    override fun onError(e: Throwable) {
                        when (e) {
                            is ServerException -> {
                                if (e.code == 4005) {
                                    postEvent(BuyFansBagErrorEvent())
                                } else {
                                    logDebug(e.msg)
                                }
                                "购买粉丝牌礼包接口提交上报结果:${e.msg}".reportLog()
                            }
                        }
                    }
                })
    }
}
