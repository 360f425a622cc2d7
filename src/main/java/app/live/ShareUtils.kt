package app.live

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class ShareUtils {


    companion object {
         /**
          * Sends an image through ACTION_SEND to the package set below. If "ImagePath" is absent,
          * the intent carries no stream.
          */
         fun shareImageToWhatsApp(activity: Activity,bundle: Bundle) {
            val shareIntent =
                Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.type = "image/jpeg" //this is the type of content you are sharing.

           bundle.getString("ImagePath")?.let {
               val imageURI =
                   Uri.parse(it)
               shareIntent.putExtra(Intent.EXTRA_STREAM, imageURI) //this is adding the uri of the image
           }
            // Lets the receiving app read the content URI passed as the stream.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setPackage("com.whatsapp") //this is the package name of whatsapp

            //catch the case where WhatsApp is not installed
            try {
                // If no activity handles the intent, the exception is only logged. The caller gets
                // no signal.
                activity.startActivity(shareIntent)
            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        }

         fun shareTextToWhatsApp(activity: Activity,bundle: Bundle) {
            val sendIntent =
                Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            // Each present value gets a trailing newline. For example, AppName "A" and Link "L"
            // give "A\nL\n". With all three missing, empty text is sent.
            var message = ""
            bundle.getString("AppName")?.let {
               message+= it +"\n"
            }
            bundle.getString("Content")?.let {
                message+= it+"\n"
            }
            bundle.getString("Link")?.let {
                message += it+"\n"
            }
            sendIntent.putExtra(Intent.EXTRA_TEXT, message)
            sendIntent.setPackage("com.whatsapp")

            //catch the case where WhatsApp is not installed
            try {
                activity.startActivity(sendIntent)

            } catch (ex: ActivityNotFoundException) {
                ex.printStackTrace()
            }
        }

    }


}
