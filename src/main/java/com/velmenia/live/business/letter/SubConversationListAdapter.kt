package com.velmenia.live.business.letter

import android.content.Context
import io.rong.imkit.widget.adapter.ConversationListAdapter

/**
 * The private conversation list. Its rows come from the registered conversation template
 * (ConversationTemplateProvider).
 */
class SubConversationListAdapter(context: Context) : ConversationListAdapter(context)
