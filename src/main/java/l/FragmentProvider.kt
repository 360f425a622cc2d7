package l

import androidx.fragment.app.Fragment
import com.velmenia.live.business.contact.follow.ContactFollowsFragmentNew
import com.velmenia.live.business.contact.friend.ContactFriendsFragment

/** The square chat screen's pages: 0 the member's friends, 1 whom the member follows. */
class FragmentProvider private constructor() {

    fun createFragment(index: Int): Fragment = if (index == 0) ContactFriendsFragment() else ContactFollowsFragmentNew()

    companion object {
        val instance = FragmentProvider()
    }
}
