/*
 * Builds one popup menu section with four items. Each item takes its label from the form's
 * resources or version name, applies the form's font change when its view is bound, and uses a
 * 50x50 rescaled bitmap icon tinted with the brand color. The first three items open the Receptor
 * activity for a result, show the legal text, or show the consent. The version item has no click
 * action.
 */
package ifs.ra.activities

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle

import com.github.zawadz88.materialpopupmenu.MaterialPopupMenuBuilder

import ifs.ra.Theme

internal class PopupMenuActionsSection(private val form: GDPR_form) : Function1<MaterialPopupMenuBuilder.SectionHolder, Unit> {
    override fun invoke(sectionHolder: MaterialPopupMenuBuilder.SectionHolder) {
        sectionHolder.item {
            label = form.resources.getString(ifs.ra.R.string.Recepcionista)
            viewBoundCallback = { view ->
                form.changeFontType(view)
            }
            // The cast needs a bitmap-backed drawable resource, otherwise it throws
            // ClassCastException. Scaling with filtering keeps every icon at 50x50 whatever the
            // source size.
            val d = form.resources.getDrawable(ifs.ra.R.drawable.fitxa_receptor) as BitmapDrawable
            val b = Bitmap.createScaledBitmap(d.bitmap, 50, 50, true)
            val i = BitmapDrawable(form.resources, b)
            iconDrawable = i
            iconColor = Theme.brandColor
            // An empty bundle is attached, and the result returns to the form under the
            // CODE_ADVISOR request code.
            callback = {
                val intent = Intent(form, Receptor::class.java)
                val bundle = Bundle()
                intent.putExtras(bundle)
                form.startActivityForResult(intent, ifs.ra.Globals.CODE_ADVISOR)
            }
        }
        sectionHolder.item {
            label = form.resources.getString(ifs.ra.R.string.title_textolegal)
            viewBoundCallback = { view ->
                form.changeFontType(view)
            }
            val d = form.resources.getDrawable(ifs.ra.R.drawable.avisolegal) as BitmapDrawable
            val b = Bitmap.createScaledBitmap(d.bitmap, 50, 50, true)
            val i = BitmapDrawable(form.resources, b)
            iconDrawable = i
            iconColor = Theme.brandColor
            callback = {
                form.showLegalText()
            }
        }
        sectionHolder.item {
            label = form.resources.getString(ifs.ra.R.string.title_consentimiento)
            viewBoundCallback = { view ->
                form.changeFontType(view)
            }
            val d = form.resources.getDrawable(ifs.ra.R.drawable.privacidad) as BitmapDrawable
            val b = Bitmap.createScaledBitmap(d.bitmap, 50, 50, true)
            val i = BitmapDrawable(form.resources, b)
            iconDrawable = i
            iconColor = Theme.brandColor
            callback = {
                form.showConsent()
            }
        }
        // No callback is assigned, so this item only displays the version name.
        sectionHolder.item {
            label = form.getVersionName(form)
            viewBoundCallback = { view ->
                form.changeFontType(view)
            }
            val d = form.resources.getDrawable(ifs.ra.R.drawable.dades_generals) as BitmapDrawable
            val b = Bitmap.createScaledBitmap(d.bitmap, 50, 50, true)
            val i = BitmapDrawable(form.resources, b)
            iconDrawable = i
            iconColor = Theme.brandColor
        }
    }
}
