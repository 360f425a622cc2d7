package com.velmenia.live.data.been.dynamic

// A topic's detail (dynamicApi/getTopicDetail); nothing reads it yet.
class TopicDetailDto
