/*
 * Adjusts an activity window's status and navigation bars: their transparency, their colour and
 * whether their icons draw dark. applyImmersiveMode is the combined entry point. It first sets or
 * clears window flags through setWindowFlag, then calls the vendor helpers, then replaces
 * systemUiVisibility. Dark icons are also requested through vendor window fields looked up by
 * reflection; these helpers change nothing when the fields or methods don't exist. The @JvmStatic
 * helpers set the status bar's opacity, a colour resource or the light icon mode one at a time,
 * adding to the existing visibility flags rather than replacing them.
 */
package app.live

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat

object StatusBarUtil {

    @SuppressLint("ObsoleteSdkInt")
    fun applyImmersiveMode(activity: Activity, translucentStatus: Boolean, translucentNavigation: Boolean, darkStatusIcon: Boolean, darkNavigationIcon: Boolean) {
        // API 19 and 20 have no statusBarColor, so translucency can only be requested through the
        // translucent window flags.
        if (Build.VERSION.SDK_INT in 19..20) {
            if (translucentStatus) setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, true)
            if (translucentNavigation) setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, true)
        }
        // From API 21 the translucent flags are cleared again, because a set translucent flag
        // overrides the bar colour; the bars are painted transparent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (translucentStatus) setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
            activity.window.statusBarColor = Color.TRANSPARENT
            if (translucentNavigation) setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, false)
            activity.window.navigationBarColor = Color.TRANSPARENT
            // navigationBarDividerColor exists only from API 28, hence the nested version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                activity.window.navigationBarDividerColor = Color.TRANSPARENT
            }
        }
        // The vendor hooks run on every device; where the vendor fields don't exist the reflection
        // throws, and the helper returns without changing anything.
        setMiuiDarkMode(activity, darkStatusIcon)
        setMeizuDarkMode(activity, darkNavigationIcon)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Built up from zero, so this replaces any systemUiVisibility flags set earlier; for
            // example translucentStatus and darkStatusIcon alone give LAYOUT_FULLSCREEN |
            // LIGHT_STATUS_BAR.
            var uiFlags = 0
            if (translucentStatus) uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (translucentNavigation) uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            if (darkStatusIcon) uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && darkStatusIcon) uiFlags = uiFlags or 0x00000010
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && darkNavigationIcon) uiFlags = uiFlags or 0x00000010
            activity.window.decorView.systemUiVisibility = uiFlags
        }
    }

    /**
     * Read-modify-write of the window attributes: the bits are ORed in when on is true and masked
     * out when it is false, and all other flags keep their values.
     */
    fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
        val win = activity.window
        val winParams = win.attributes
        if (on) {
            winParams.flags = winParams.flags or bits
        } else {
            winParams.flags = winParams.flags and bits.inv()
        }
        // The window applies the changed flags only when the attributes object is assigned back.
        win.attributes = winParams
    }

    /**
     * 修改MIUI状态栏颜色
     */
    @SuppressLint("PrivateApi")
    fun setMiuiDarkMode(activity: Activity, dark: Boolean) {
        // On systems without the MIUI layout params class, Class.forName or getField throws, and
        // the empty catch leaves the window unchanged.
        val windowClass: Class<*> = activity.window.javaClass
        try {
            val layoutParamsClass = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            // Reflection ignores the object passed to getInt when the field is static, so passing
            // the class object reads the constant.
            val darkModeFlag = field.getInt(layoutParamsClass)
            val setExtraFlags = windowClass.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            // The flag is always passed as the second argument; the first argument is the flag
            // when dark is true and 0 otherwise.
            setExtraFlags.invoke(activity.window, if (dark) darkModeFlag else 0, darkModeFlag)
        } catch (ignored: Exception) {
        }
    }

    /**
     * 修改魅族状态栏与icon的颜色
     */
    fun setMeizuDarkMode(activity: Activity, dark: Boolean) {
        try {
            // The Meizu constant and the per-params meizuFlags field are looked up as declared
            // fields and made accessible, since they may not be public.
            val winParams: WindowManager.LayoutParams = activity.window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java.getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            // getInt(null) reads the bit as a static field; meizuFlags is then read from this
            // window's own params.
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(winParams)
            // Sets the bit for dark and clears only that bit otherwise, so the other Meizu flags
            // are kept.
            value = if (dark) {
                value or bit
            } else {
                value and bit.inv()
            }
            meizuFlags.setInt(winParams, value)
            // Writing the attributes back makes the window apply the changed field.
            activity.window.attributes = winParams
        } catch (ignored: Exception) {
        }
    }

    /**
     * Lays the content out under the status bar and paints the bar black at the given opacity
     * (0 = fully transparent, 1 = opaque).
     */
    @JvmStatic
    fun setStatusBarAlpha(activity: Activity, alpha: Float) {
        val window = activity.window
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, because
        // statusBarColor takes effect only with that combination.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Alpha is clamped first: 0.5 gives (0.5 * 255).toInt() = 127, a half-opaque black, and
        // values outside 0 to 1 act as 0 or 1.
        window.statusBarColor = Color.argb((alpha.coerceIn(0f, 1f) * 255).toInt(), 0, 0, 0)
        // ORed into the current flags, so content lays out under the bar and the other visibility
        // settings stay.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }

    /**
     * Paints the status bar with a colour resource.
     */
    @JvmStatic
    fun setStatusBarColor(activity: Activity, colorRes: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // ContextCompat.getColor resolves the resource id to an ARGB value and throws if there is
        // no colour with that id.
        window.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }

    /**
     * light = true gives dark status bar text and icons (for a light bar), false gives light ones.
     * Other systemUiVisibility flags are kept.
     */
    @JvmStatic
    fun setLightMode(light: Boolean, activity: Activity) {
        val decorView = activity.window.decorView
        decorView.systemUiVisibility = if (light) {
            decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        // The vendor hooks get the same light value, so on those systems light = true also
        // requests dark status bar icons.
        setMiuiDarkMode(activity, light)
        setMeizuDarkMode(activity, light)
    }
}
