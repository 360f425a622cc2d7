/*
 * Holds an optional FansBrandOwnerDto list plus one nullable FansBrandOwnerDto with no default.
 */
package com.velmenia.live.data.been

data class FansBrandListDto(
    var brandDtos: List<FansBrandOwnerDto>? = null,
    var fansBrandDto: FansBrandOwnerDto?
)
