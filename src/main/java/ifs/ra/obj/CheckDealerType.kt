/*
 * Decides which dealer profile the app is running for, using the country code and company list
 * held by Globals. Each public brand check takes a branchId. A branchId of 0 delegates to a
 * private overload that scans every company; any other value looks only at companies whose id
 * equals it. A check returns true at the first officialBrands code in its brand set. It returns
 * false when the country differs, the company list is null or empty, or no code matches. The DMS
 * and country helpers at the end each compare a single Globals value instead.
 */
package ifs.ra.obj

import android.content.Context
import ifs.ra.Globals
import java.util.Locale

class CheckDealerType {
    companion object {
        //  Códigos de Nuestros DMS's
        const val DMS_AURGI = 6

        //  Marcas Oficiales / Códigos de Concesionarios
        const val CUPRA = 187

        const val SKODA = 67
        const val SEAT = 66

        //  Grupo Volkswagen
        const val VOLKSWAGEN = 77
        /**
         * AUDI shares VOLKSWAGEN's value, so every check that matches VOLKSWAGEN also matches AUDI
         * codes, and the two cannot be told apart here.
         */
        const val AUDI = VOLKSWAGEN

        const val VOLKSWAGEN_COMM = 97

        //  IVECO
        const val IVECO = 35
        const val IVECO_BUS = 188

        //  Jaguar Land Rover
        const val JAGUAR = 37
        const val LAND_ROVER = 43

        //  País
        const val COUNTRY_ES = "ES"
        const val COUNTRY_FR = "FR"

        /**
         * Version Reducida (Miramos todas las empresas)
         * @param ctx
         * @return
         */
        private fun IsSeatES(ctx: Context?): Boolean {
            // The country comparison ignores case, so "es" or "Es" passes just like "ES". Any
            // other country returns false before the companies are looked at.
            if (!Globals.getvCountry(ctx).equals(COUNTRY_ES, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (CUPRA = SEAT)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    // Scans all companies regardless of id. One company carrying SEAT or CUPRA is
                    // enough: companies with brands [67] and [187] return true at the second
                    // company.
                    for (empresa in Globals.getvCompanies(ctx)) {
                        if (empresa.officialBrands != null && empresa.officialBrands
                                .isNotEmpty()
                        ) {
                            for (i in empresa.officialBrands) {
                                if (i == SEAT || i == CUPRA) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Version retocada (Tenemos en cuenta el id empresa =  0)
         * @param ctx
         * @param branchId
         * @return
         */
        fun IsSeatES(ctx: Context, branchId: Long): Boolean {
            // A branchId of 0 falls back to the all-company scan above. For example, IsSeatES(ctx,
            // 0) is true if any company lists CUPRA.
            if (branchId == 0L) return IsSeatES(ctx)
            if (!Globals.getvCountry(ctx).equals(COUNTRY_ES, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (CUPRA = SEAT)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        // Only a company whose id equals branchId is examined. An id that no
                        // company has matches nothing, and the method ends with false. If several
                        // companies share the id, each of them is checked.
                        if (empresa.id != null && empresa.id == branchId) {
                            if (empresa.officialBrands != null && empresa.officialBrands
                                    .isNotEmpty()
                            ) {
                                for (i in empresa.officialBrands) {
                                    if (i == SEAT || i == CUPRA) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Version Reducida (Miramos todas las empresas)
         * @param ctx
         * @return
         */
        private fun IsIvecoES(ctx: Context?): Boolean {
            // The same ES gate as the SEAT check, but the brand set is IVECO or IVECO_BUS.
            if (!Globals.getvCountry(ctx).equals(COUNTRY_ES, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (IVECO/IVECO BUS)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        if (empresa.officialBrands != null && empresa.officialBrands
                                .isNotEmpty()
                        ) {
                            for (i in empresa.officialBrands) {
                                if (i == IVECO || i == IVECO_BUS) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Version retocada (Tenemos en cuenta el Id. Empresa)
         * @param ctx
         * @param branchId
         * @return
         */
        fun IsIvecoES(ctx: Context, branchId: Long): Boolean {
            // Same delegation rule as IsSeatES: a branchId of 0 scans every company.
            if (branchId == 0L) return IsIvecoES(ctx)
            // Here the country comes from the no-argument getvCountry rather than from ctx. The
            // other branch-aware checks pass ctx.
            if (!Globals.getvCountry().equals(COUNTRY_ES, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (IVECO/IVECO BUS)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        // Restricts the brand scan to the company with the requested id, as in
                        // IsSeatES.
                        if (empresa.id != null && empresa.id == branchId) {
                            if (empresa.officialBrands != null && empresa.officialBrands
                                    .isNotEmpty()
                            ) {
                                for (i in empresa.officialBrands) {
                                    if (i == IVECO || i == IVECO_BUS) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * VGF = Volkswagen en Francia
         * @param ctx
         * @return
         */
        private fun IsVGF(ctx: Context?): Boolean {
            // VGF requires country FR, whereas the SEAT and IVECO checks require ES.
            if (!Globals.getvCountry(ctx).equals(COUNTRY_FR, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (VW/SEAT/SKODA)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        if (empresa.officialBrands != null && empresa.officialBrands
                                .isNotEmpty()
                        ) {  //TODO - Quizás habria que mirar si tiene 1.
                            for (i in empresa.officialBrands) {
                                // The brand set is SEAT, SKODA, VOLKSWAGEN, VOLKSWAGEN_COMM and
                                // CUPRA. Through the shared value, AUDI codes match too. A French
                                // company listing only 97 returns true.
                                if (i == SEAT || i == SKODA || i == VOLKSWAGEN || i == VOLKSWAGEN_COMM || i == CUPRA) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Tener en cuenta el branchId
         * @param ctx
         * @param branchId
         * @return
         */
        fun IsVGF(ctx: Context, branchId: Long): Boolean {
            // A branchId of 0 means every company is considered, through the private overload.
            if (branchId == 0L) return IsVGF(ctx)
            if (!Globals.getvCountry(ctx).equals(COUNTRY_FR, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (VW/SEAT/SKODA)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        // Only the matching company's brands count. A VW brand on another French
                        // company does not make this return true.
                        if (empresa.id != null && empresa.id == branchId) {
                            if (empresa.officialBrands != null && empresa.officialBrands
                                    .isNotEmpty()
                            ) {  //TODO - Quizás habria que mirar si tiene 1.
                                for (i in empresa.officialBrands) {
                                    if (i == SEAT || i == SKODA || i == VOLKSWAGEN || i == VOLKSWAGEN_COMM || i == CUPRA) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Jaguar Land Rover
         * @param ctx
         * @return
         */
        private fun IsJLR(ctx: Context?): Boolean {
            // JLR is also limited to country FR, so a Spanish company with JAGUAR or LAND_ROVER
            // brands returns false.
            if (!Globals.getvCountry(ctx).equals(COUNTRY_FR, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (JAGUAR/LandROVER)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        if (empresa.officialBrands != null && empresa.officialBrands
                                .isNotEmpty()
                        ) {
                            for (i in empresa.officialBrands) {
                                if (i == JAGUAR || i == LAND_ROVER) {
                                    return true
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        fun IsJLR(ctx: Context, branchId: Long): Boolean {
            // Same pattern as the other checks: 0 scans all companies, and any other id checks
            // only that company.
            if (branchId == 0L) return IsJLR(ctx)
            if (!Globals.getvCountry(ctx).equals(COUNTRY_FR, ignoreCase = true)) {
                return false
            } else {
                //  Miramos con qué concesionario trabaja (JAGUAR/LandRover)
                if (Globals.getvCompanies(ctx) != null && Globals.getvCompanies(ctx).size > 0) {
                    for (empresa in Globals.getvCompanies(ctx)) {
                        if (empresa.id != null && empresa.id == branchId) {
                            if (empresa.officialBrands != null && empresa.officialBrands
                                    .isNotEmpty()
                            ) {  //TODO - Quizás habria que mirar si tiene 1.
                                for (i in empresa.officialBrands) {
                                    // Either JAGUAR or LAND_ROVER on the selected company is
                                    // enough to return true.
                                    if (i == JAGUAR || i == LAND_ROVER) {
                                        return true
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false
        }

        /**
         * Simplemente nos dice si el DMS del concesionario
         * ha sido Northgate
         *
         * @return
         */
        fun IsNorthgate(ctx: Context): Boolean {
            // ctx is not read. The DMS type string from Globals is upper-cased and compared with
            // "CAP" ignoring case, so "cap" also returns true.
            return Globals.getvDmsType().uppercase(Locale.getDefault()).equals("CAP", ignoreCase = true)
        }

        /**
         * Indica si el DMS del concesionario es DMS_AURGI.
         *
         * @param ctx
         * @return
         */
        fun IsAurgi(ctx: Context): Boolean {
            // A null DMS returns false instead of being compared with DMS_AURGI.
            val dms = Globals.getvDMS(ctx)
            return dms != null && dms == DMS_AURGI
        }

        fun IsMX(): Boolean {
            // The country comes from the context-free getvCountry, and the comparison with "MX"
            // ignores case.
            return Globals.getvCountry().uppercase(Locale.getDefault()).equals("MX", ignoreCase = true)
        }

        //  Reino Unido
        fun IsUK(): Boolean {
            // Same pattern as IsMX, matched against "GB".
            return Globals.getvCountry().uppercase(Locale.getDefault()).equals("GB", ignoreCase = true)
        }
    }
}
