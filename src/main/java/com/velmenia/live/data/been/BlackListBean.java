/*
 * Holds one page of blocked members as parsed from the server. It has the total count across all
 * pages and this page's entries, each with a member id, nickname and picture. The fields are
 * public and are also read through plain getters.
 */
package com.velmenia.live.data.been;

import java.util.List;

// One page of the members the user has blocked (member/blackList).
public class BlackListBean {

    public int totalElements;
    public List<ContentBean> content;

    public int getTotalElements() {
        return totalElements;
    }

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {

        public int memberId;
        public String nickName;
        public String profilePicture;

        public int getMemberId() {
            return memberId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getProfilePicture() {
            return profilePicture;
        }
    }
}
