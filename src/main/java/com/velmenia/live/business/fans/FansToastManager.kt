/*
 * Holds a queue of fan users, a disposable container and one shared Toast built from the
 * application context; clearAll empties the queue, cancels the subscriptions and hides the toast.
 */
package com.velmenia.live.business.fans

import android.widget.Toast
import com.velmenia.live.data.been.UserBean
import dotc.common.BaseApplication
import io.reactivex.disposables.CompositeDisposable
import java.util.LinkedList

/**
 * 控制成为粉丝的提示信息
 */
object FansToastManager {

  private val fansList by lazy { LinkedList<UserBean>() }

  private val compositeDisposable by lazy { CompositeDisposable() }

  private val toast = Toast(BaseApplication.getAppContext())

  fun clearAll() {
    fansList.clear()
    compositeDisposable.clear()
    toast.cancel()
  }

}
