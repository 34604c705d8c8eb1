package ifs.ra.activities

import android.content.Context

import ifs.ra.obj.TextoLegal

/**
 * The GDPR kiosk's legal texts: the grouped legal text screen, where each GDPR text (gdpr 1) is
 * signed on its own pad. The pad is kept in the text's gFirmaView. Same extras and result as
 * LegalTextGroup (textoslegales).
 */
class GDPR_legaltext : LegalTextGroup() {

    override fun hasSignaturePad(t: TextoLegal): Boolean = t.getGdpr() == 1

    override fun newPad(t: TextoLegal): LegalTextGroup.firma_view {
        val pad = firma_view(this)
        t.gFirmaView = pad
        return pad
    }

    inner class firma_view(context: Context) : LegalTextGroup.firma_view(context)
}
