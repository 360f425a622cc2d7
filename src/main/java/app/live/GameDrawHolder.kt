/*
 * Wraps one GameDrawResultBeen value that can be replaced.
 */
package app.live

import com.velmenia.live.data.been.GameDrawResultBeen

class GameDrawHolder(var data: GameDrawResultBeen)
