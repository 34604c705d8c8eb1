/*
 * Describes a selectable language as an id, a display name and an abbrevation, and can be passed
 * through a Parcel. The companion object is both the Parcel creator and a factory for two
 * hard-coded lists: getLanguages returns seventeen choices, and getLanguagesWithLabel returns the
 * same seventeen preceded by a placeholder entry. Display names are looked up from string
 * resources on each call, while ids and abbrevations are fixed in code.
 */
package ifs.ra.obj

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import ifs.ra.R

class Language() : Parcelable {

    var id: Long = 0
    var name: String = ""
    var abbrevation: String = ""

    /**
     * The field order id, name, abbrevation is the format the private constructor reads back, so
     * both must change together.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(abbrevation)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Mirrors writeToParcel. name and abbrevation are non-null when written there, so the !! reads
     * throw only for a parcel that carries null in those slots.
     */
    private constructor(parcel: Parcel) : this() {
        id = parcel.readLong()
        name = parcel.readString()!!
        abbrevation = parcel.readString()!!
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static field Language.CREATOR that holds
     * this object, which is what Android looks up for Parcelable. It also makes the list factories
     * callable from Kotlin as Language.getLanguages.
     */
    companion object CREATOR : Parcelable.Creator<Language> {
        override fun createFromParcel(parcel: Parcel): Language {
            return Language(parcel)
        }

        override fun newArray(size: Int): Array<Language?> {
            return arrayOfNulls(size)
        }

        /**
         * This builds fresh objects on each call. Names come from ctx resources, so they follow
         * that context's locale. A position in the returned list is not an id: DE, with id 15,
         * sits between BR and PL. Ids repeat (PT and BR have 8, DE and GB 15), so map a selection
         * back through the element's abbrevation, as the client screens do, not its id or index.
         */
        fun getLanguages(ctx: Context): List<Language> {
            // Order is fixed: seventeen entries run from ES to GB, so the size is 17, index 0 is
            // ES and index 16 is GB.
            val languages = ArrayList<Language>()

            var language = Language()
            language.id = 1
            language.name = ctx.getString(R.string.title_lang_es)
            language.abbrevation = "ES"
            languages.add(language)

            // Each entry gets a new Language before its fields are set. Setting fields on the
            // previous instance instead would change an object already in the list, leaving
            // several references to one object that holds only the last values.
            language = Language()
            language.id = 2
            language.name = ctx.getString(R.string.title_lang_mx)
            language.abbrevation = "MX"
            languages.add(language)

            language = Language()
            language.id = 3
            language.name = ctx.getString(R.string.title_lang_pe)
            language.abbrevation = "PE"
            languages.add(language)

            language = Language()
            language.id = 4
            language.name = ctx.getString(R.string.title_lang_fr)
            language.abbrevation = "FR"
            languages.add(language)

            language = Language()
            language.id = 5
            // The abbrevation does not always echo the resource name: the entry named from
            // title_lang_en carries US.
            language.name = ctx.getString(R.string.title_lang_en)
            language.abbrevation = "US"
            languages.add(language)

            language = Language()
            language.id = 6
            language.name = ctx.getString(R.string.title_lang_ca)
            language.abbrevation = "CA"
            languages.add(language)

            language = Language()
            language.id = 7
            language.name = ctx.getString(R.string.title_lang_it)
            language.abbrevation = "IT"
            languages.add(language)

            language = Language()
            language.id = 8
            language.name = ctx.getString(R.string.title_lang_pt)
            language.abbrevation = "PT"
            languages.add(language)

            language = Language()
            language.id = 8
            language.name = ctx.getString(R.string.title_lang_br)
            language.abbrevation = "BR"
            languages.add(language)

            language = Language()
            language.id = 15
            language.name = ctx.getString(R.string.title_lang_de)
            language.abbrevation = "DE"
            languages.add(language)

            language = Language()
            language.id = 9
            language.name = ctx.getString(R.string.title_lang_pl)
            language.abbrevation = "PL"
            languages.add(language)

            language = Language()
            language.id = 10
            language.name = ctx.getString(R.string.title_lang_hr)
            language.abbrevation = "HR"
            languages.add(language)

            language = Language()
            language.id = 11
            language.name = ctx.getString(R.string.title_lang_ba)
            language.abbrevation = "BA"
            languages.add(language)

            language = Language()
            language.id = 12
            language.name = ctx.getString(R.string.title_lang_rs)
            language.abbrevation = "RS"
            languages.add(language)

            language = Language()
            language.id = 13
            language.name = ctx.getString(R.string.title_lang_me)
            language.abbrevation = "ME"
            languages.add(language)

            language = Language()
            language.id = 14
            language.name = ctx.getString(R.string.title_lang_he)
            language.abbrevation = "HE"
            languages.add(language)

            language = Language()
            language.id = 15
            language.name = ctx.getString(R.string.title_lang_gb)
            language.abbrevation = "GB"
            languages.add(language)

            // The result is typed as List, but the object is a new ArrayList owned by the caller.
            return languages
        }

        /**
         * Builds the same seventeen entries as getLanguages, in the same order, with one
         * placeholder first, so every real entry sits one index later here. For example, ES is at
         * 0 in getLanguages and at 1 here, and GB moves from 16 to 17. The two bodies are separate
         * copies, so an entry added, removed or changed in one keeps that offset only if the same
         * change is made in the other.
         */
        fun getLanguagesWithLabel(ctx: Context): List<Language> {
            val languages = ArrayList<Language>()

            // The placeholder is a full Language with id 0 and abbrevation "--". No real entry
            // uses either value, so a caller can spot a no-choice selection by either field. Its
            // name is the select prompt, not a language.
            var language = Language()
            language.id = 0
            language.name = ctx.getString(R.string.title_select_language)
            language.abbrevation = "--"
            languages.add(language)

            language = Language()
            language.id = 1
            language.name = ctx.getString(R.string.title_lang_es)
            language.abbrevation = "ES"
            languages.add(language)

            language = Language()
            language.id = 2
            language.name = ctx.getString(R.string.title_lang_mx)
            language.abbrevation = "MX"
            languages.add(language)

            language = Language()
            language.id = 3
            language.name = ctx.getString(R.string.title_lang_pe)
            language.abbrevation = "PE"
            languages.add(language)

            language = Language()
            language.id = 4
            language.name = ctx.getString(R.string.title_lang_fr)
            language.abbrevation = "FR"
            languages.add(language)

            language = Language()
            language.id = 5
            language.name = ctx.getString(R.string.title_lang_en)
            // As in getLanguages, the entry named from title_lang_en carries the abbrevation US.
            language.abbrevation = "US"
            languages.add(language)

            language = Language()
            language.id = 6
            language.name = ctx.getString(R.string.title_lang_ca)
            language.abbrevation = "CA"
            languages.add(language)

            language = Language()
            language.id = 7
            language.name = ctx.getString(R.string.title_lang_it)
            language.abbrevation = "IT"
            languages.add(language)

            language = Language()
            language.id = 8
            language.name = ctx.getString(R.string.title_lang_pt)
            language.abbrevation = "PT"
            languages.add(language)

            language = Language()
            language.id = 8
            language.name = ctx.getString(R.string.title_lang_br)
            language.abbrevation = "BR"
            languages.add(language)

            language = Language()
            language.id = 15
            language.name = ctx.getString(R.string.title_lang_de)
            language.abbrevation = "DE"
            languages.add(language)

            language = Language()
            language.id = 9
            language.name = ctx.getString(R.string.title_lang_pl)
            language.abbrevation = "PL"
            languages.add(language)

            language = Language()
            language.id = 10
            language.name = ctx.getString(R.string.title_lang_hr)
            language.abbrevation = "HR"
            languages.add(language)

            language = Language()
            language.id = 11
            language.name = ctx.getString(R.string.title_lang_ba)
            language.abbrevation = "BA"
            languages.add(language)

            language = Language()
            language.id = 12
            language.name = ctx.getString(R.string.title_lang_rs)
            language.abbrevation = "RS"
            languages.add(language)

            language = Language()
            language.id = 13
            language.name = ctx.getString(R.string.title_lang_me)
            language.abbrevation = "ME"
            languages.add(language)

            language = Language()
            language.id = 14
            language.name = ctx.getString(R.string.title_lang_he)
            language.abbrevation = "HE"
            languages.add(language)

            // GB closes the list at index 17, the last of eighteen entries.
            language = Language()
            language.id = 15
            language.name = ctx.getString(R.string.title_lang_gb)
            language.abbrevation = "GB"
            languages.add(language)

            // Each call returns a new ArrayList of 18 freshly built entries, with names resolved
            // against ctx at call time.
            return languages
        }
    }
}
