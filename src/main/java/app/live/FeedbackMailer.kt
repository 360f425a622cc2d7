/*
 * Opens an email chooser with a prefilled feedback message: a fixed recipient, a subject carrying
 * the app's version name, and a body listing device brand, model, OS release and locale country.
 * Everything goes into one ACTION_SEND intent wrapped by Intent.createChooser, so the user picks
 * which mail app sends it.
 */
package app.live

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.velmenia.live.R
import java.util.Locale

object FeedbackMailer {

    fun sendFeedback(activity: Activity) {
        val uri = Uri.parse("mailto:support@feedback.example")

        val emailAddresses = arrayOf("support@feedback.example")

        val intent = Intent(Intent.ACTION_SEND, uri)
        // The message/rfc822 MIME type narrows the chooser toward apps that handle email messages.
        intent.type = "message/rfc822"
        intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses)
        // getPackageInfo throws if the package cannot be found; the catch then puts a fixed
        // version string in the subject instead.
        try {
            intent.putExtra(Intent.EXTRA_SUBJECT,
                "Feedback-Stream App v" + activity.applicationContext.packageManager.getPackageInfo(activity.packageName,
                    0).versionName)
        } catch (e: Exception) {
            e.printStackTrace()
            intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-Stream App v1.0.0")
        }

        val locale = Locale.getDefault()
        val currentCountry = locale.country
        val htcBrand = if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND
        val htcModel = if (TextUtils.isEmpty(Build.MODEL)) "" else Build.MODEL
        val phoneVersion = if (TextUtils.isEmpty(Build.VERSION.RELEASE)) "" else Build.VERSION.RELEASE
        // This holds the default locale's country code, not a language; any empty field becomes an
        // empty string in the body.
        val phoneLanguage = if (TextUtils.isEmpty(currentCountry)) "" else currentCountry
        val content = "\r\n\r\n" +
                " phoneBrand = " + htcBrand + "\r\n" +
                " phoneModel = " + htcModel + "\r\n" +
                " phoneVersion = " + phoneVersion + "\r\n" +
                " language = " + phoneLanguage
        intent.putExtra(Intent.EXTRA_TEXT, content)
        activity.startActivity(Intent.createChooser(intent,
            activity.getString(R.string.select_email_app)))
    }
}
