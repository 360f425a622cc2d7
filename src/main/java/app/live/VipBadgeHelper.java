/*
 * Maps a VIP level to the resources and text that show it: nameplate backgrounds and titles, small
 * and full icons, tier colours as ints or hex strings, and backgrounds for levels 4 to 6. Every
 * method is static and stateless. Levels 1 to 6 are the known tiers, and each method has its own
 * fallback for other values: it hides the view, returns a default, a placeholder or an empty
 * string, or leaves the view unchanged. getHuizhangJsonPath builds a path under the picture domain
 * from Injection, and getLevelBackgroundRes buckets its level by tens.
 */
package app.live;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.Injection;

public final class VipBadgeHelper {
    /**
     * Level 0 and any value outside 1 to 6 hide the view; each known level shows it with the
     * matching nameplate background and title. textView must be non-null, since its context is
     * read before the switch.
     */
    public static void setNameplate(int vipLevel, TextView textView) {
        Context context = textView.getContext();
        switch (vipLevel) {
            case 0:
                textView.setVisibility(View.GONE);
                break;
            case 1:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate01);
                textView.setText(context.getString(R.string.vip_warrior));
                break;
            case 2:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate02);
                textView.setText(context.getString(R.string.vip_knight));
                break;
            case 3:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate03);
                textView.setText(context.getString(R.string.vip_earl));
                break;
            case 4:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate04);
                textView.setText(context.getString(R.string.vip_marquis));
                break;
            case 5:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate05);
                textView.setText(context.getString(R.string.vip_duke));
                break;
            case 6:
                textView.setVisibility(View.VISIBLE);
                textView.setBackgroundResource(R.mipmap.im_nameplate06);
                textView.setText(context.getString(R.string.vip_king));
                break;
            default:
                textView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns quietly for a null view; otherwise hides it for level 0 or values outside 1 to 6 and
     * shows the matching small icon for the rest.
     */
    public static void setVipSmallIcon(int level, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        switch (level) {
            case 0:
                imageView.setVisibility(View.GONE);
                break;
            case 1:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_warrior_small);
                break;
            case 2:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_knight_small);
                break;
            case 3:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_earl_small);
                break;
            case 4:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_marquis_small);
                break;
            case 5:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_duke_small);
                break;
            case 6:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.mipmap.im_vip_king_small);
                break;
            default:
                imageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Joins the picture domain and a per-level file name with no separator, so any separator must
     * already end the domain. Levels 2 to 6 get their own file; level 1 and any other value, such
     * as 0 or 7, fall back to the vip1 file.
     */
    public static String getHuizhangJsonPath(int level) {
        String domain = Injection.INSTANCE.getPictureDomain();
        if (level == 2) {
            return domain + "vip2_huizhang.json";
        }
        if (level == 3) {
            return domain + "vip3_huizhang.json";
        }
        else if (level == 4) {
            return domain + "vip4_huizhang.json";
        }
        else if (level == 5) {
            return domain + "vip5_huizhang.json";
        }
        else if (level == 6) {
            return domain + "vip6_huizhang.json";
        } else {
            return domain + "vip1_huizhang.json";
        }
    }

    /**
     * Returns the localized tier title for levels 1 to 6 and an empty string for every other
     * level, including 0.
     */
    public static String getVipTitle(int level, Context context) {
        switch (level) {
            case 1:
                return context.getString(R.string.vip_warrior);
            case 2:
                return context.getString(R.string.vip_knight);
            case 3:
                return context.getString(R.string.vip_earl);
            case 4:
                return context.getString(R.string.vip_marquis);
            case 5:
                return context.getString(R.string.vip_duke);
            case 6:
                return context.getString(R.string.vip_king);
            default:
                return "";
        }
    }

    /**
     * Only levels 4, 5 and 6 set a background; any other level leaves the view's current
     * background untouched.
     */
    public static void setBroadcastTitleBackground(int level, View view) {
        if (level == 6) {
            view.setBackgroundResource(R.drawable.vip_broadcast_title_6);
        }
        else if (level == 5) {
            view.setBackgroundResource(R.drawable.vip_broadcast_title_5);
        }
        else if (level == 4) {
            view.setBackgroundResource(R.drawable.vip_broadcast_title_4);
        }
    }

    @Deprecated
    public static int getLevelBackgroundRes(int level) {
        // Integer division buckets levels by tens: level 37 gives tier 3 and lv4bg. Java truncates
        // toward zero, so -5 gives tier 0 (lv1bg), while -15 gives tier -1 and falls through to
        // lv10bg.
        int tier = level / 10;
        if (tier == 0) {
            return R.mipmap.lv1bg;
        } else if (tier == 1) {
            return R.mipmap.lv2bg;
        } else if (tier == 2) {
            return R.mipmap.lv3bg;
        } else if (tier == 3) {
            return R.mipmap.lv4bg;
        } else if (tier == 4) {
            return R.mipmap.lv5bg;
        } else if (tier == 5) {
            return R.mipmap.lv6bg;
        } else if (tier == 6) {
            return R.mipmap.lv7bg;
        } else if (tier != 7) {
            return tier != 8 ? R.mipmap.lv10bg : R.mipmap.lv9bg;
        } else {
            return R.mipmap.lv8bg;
        }
    }

    /**
     * Same level rule as setBroadcastTitleBackground: only 4 to 6 change the view, each to its own
     * content background.
     */
    public static void setContentBackground(int level, View view) {
        if (level == 6) {
            view.setBackgroundResource(R.mipmap.bg_pub_content_6);
        }
        else if (level == 5) {
            view.setBackgroundResource(R.mipmap.bg_pub_content_5);
        }
        else if (level == 4) {
            view.setBackgroundResource(R.mipmap.bg_pub_content_4);
        }
    }

    /**
     * Sets the end image for levels 4 to 6 only; other levels leave the ImageView's drawable
     * unchanged.
     */
    public static void setContentEndImage(int level, ImageView imageView) {
        if (level == 6) {
            imageView.setImageResource(R.mipmap.bg_pub_content_end_6);
        }
        else if (level == 5) {
            imageView.setImageResource(R.mipmap.bg_pub_content_end_5);
        }
        else if (level == 4) {
            imageView.setImageResource(R.mipmap.bg_pub_content_end_4);
        }
    }

    /**
     * Returns an opaque ARGB colour for levels 2 to 6, taking the first of each pair when accent
     * is true. Level 1, 0 and any other value return defaultColor, so callers decide the colour
     * for those.
     */
    public static int getVipColor(int level, boolean accent, int defaultColor)
    {
        if (level == 6) {
            return accent ? 0xFFEF3A16 : 0xFFFAED69;
        }
        else if (level == 5) {
            return accent ? 0xFFC840FB : 0xFFB988FF;
        }
        else if (level == 4) {
            return accent ? 0xFF1A99FB : 0xFF5CE6FF;
        }
        else if (level == 3) {
            return accent ? 0xFF5B65CF : 0xFF7399FF;
        }
        else if (level == 2) {
            return accent ? 0xFFE08900 : 0xFFDD9225;
        } else {
            return defaultColor;
        }
    }

    /**
     * Mirrors getVipColor with the same values as "#RRGGBB" strings without the alpha byte; levels
     * outside 2 to 6 return the hex argument as given.
     */
    public static String getVipColorHex(int level, boolean accent, String hex)
    {
        if (level == 6) {
            return accent ? "#EF3A16" : "#FAED69";
        }
        else if (level == 5) {
            return accent ? "#C840FB" : "#B988FF";
        }
        else if (level == 4) {
            return accent ? "#1A99FB" : "#5CE6FF";
        }
        else if (level == 3) {
            return accent ? "#5B65CF" : "#7399FF";
        }
        else if (level == 2) {
            return accent ? "#E08900" : "#DD9225";
        } else {
            return hex;
        }
    }

    /**
     * Gives the full-size tier icon for levels 1 to 6 and a placeholder resource for any other
     * level.
     */
    public static int getVipIconRes(int level) {
        switch (level) {
            case 1:
                return R.mipmap.im_vip_warrior;
            case 2:
                return R.mipmap.im_vip_knight;
            case 3:
                return R.mipmap.im_vip_earl;
            case 4:
                return R.mipmap.im_vip_marquis;
            case 5:
                return R.mipmap.im_vip_duke;
            case 6:
                return R.mipmap.im_vip_king;
            default:
                return R.mipmap.ic_placeholder;
        }
    }
}
