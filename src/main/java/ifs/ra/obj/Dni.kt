/*
 * Validates identity and tax numbers by format and checksum: Spanish DNI, NIE and CIF, a
 * nine-digit Portuguese number and a Chilean number-hyphen-verifier form. The public entry points
 * reset the shared check flag to false, run one or more private checkers and return the flag. A
 * checker sets the flag to true on a match and leaves it alone on a plain mismatch, so running
 * several in a row yields true if any one of them matches.
 */
package ifs.ra.obj

import java.util.regex.Pattern
import kotlin.math.floor

class Dni(var dni: String ="", var name: String ="", var lastname: String ="",var second_lastname: String = "", var type: String="") {

    companion object{
        /**
         * Shared by every checker; a private checker's own return value is this flag, so it can
         * reflect an earlier match in the same sequence.
         */
        var check = false

        fun verifyDni(dni: String, idCountry: Long, client_type: Int, country:String): Boolean{
            check = true
            // Only Spain (199 / "ES") and Chile (43 / "CL") are validated; any other country passes
            if (idCountry <= 0L || (idCountry != 199L && idCountry != 43L)) {
                // Any nonzero id other than 199 or 43, negatives included, passes unchecked; only
                // 0 defers to the uppercased country code, so 0 with "es" is validated while 0
                // with "FR" passes.
                if (idCountry != 0L) return check
                if (country.uppercase() != "ES" && country.uppercase() != "CL") return check
            }
            check = false
            // The id is tested first, so 199 with country "CL" is checked as Spanish; client_type
            // 0 picks the physical-person rules and any other value the juridical ones.
            if (idCountry == 199L || country.uppercase() == "ES") {
                if (client_type == 0)
                    checkPhysicalPerson(dni)
                else
                    checkJuridicalPerson(dni)
            } else if (idCountry == 43L || country.uppercase() == "CL") {
                checkChile(dni)
            }

            return check
        }

        /**
         * Length counts hyphens, so 9 or 10 covers both "12345678Z" and "12345678-Z"; an unlisted
         * iso tries the Spanish and Portuguese checkers but not the Chilean one.
         */
        fun checkAll(dni: String, iso: String): Boolean{
            check = false

            if (dni.length == 9 || dni.length == 10) {
                when (iso) {
                    "ES" -> {
                        checkDni(dni) //DNI ESPAÑOL
                        checkNie(dni) //NIE
                        checkCif(dni) //CIF

                    }
                    "PT" -> {
                        checkNifPortugal(dni)
                    }
                    "CL" -> {
                        checkNifChile(dni)
                    }
                    else -> {
                        checkDni(dni)
                        checkNie(dni)
                        checkNifPortugal(dni)
                        checkCif(dni)
                    }
                }
            }
            return check

        }

        fun checkPhysicalPerson(dni: String): Boolean{
            check = false
            if (dni.length == 9 || dni.length == 10) {
                checkDni(dni)//DNI ESPAÑOL
                checkNie(dni) //NIE
            }
            return check
        }

        fun checkJuridicalPerson(dni: String): Boolean{
            check = false
            // Only nine characters pass, so the hyphenated "12345678-Z" fails here.
            if (dni.length == 9) {
                checkDni(dni)//DNI ESPAÑOL
                checkNie(dni) //NIE
                checkCif(dni) //CIF
            }
            return check
        }

        fun checkChile(dni: String): Boolean{
            check = false
            checkNifChile(dni)
            return check
        }

        private fun checkDni(dni: String): Boolean {
            val listaDni =
                arrayListOf(
                    "T", "R", "W", "A", "G", "M", "Y", "F", "P", "D",
                    "X", "B", "N", "J", "Z", "S", "Q", "V", "H", "L",
                    "C", "K", "E"
                )

            // IGNORE_CASE admits a lowercase letter, which is uppercased before the lookup.
            val dniRegex = """((\d{8})([-]?)([A-Z]))""".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))


            if (dniRegex.matches(dni)) {
                val numDNI = dni.subSequence(0, 8).toString().toInt()
                val letter = dni.subSequence(dni.length - 1, dni.length).toString().uppercase()
                val letterList = listaDni
                // Example: 12345678 % 23 = 14, the entry there is "Z", so "12345678Z" passes.
                if (letterList[numDNI % 23] == letter)
                    check = true

            }

            return check

        }

        private fun checkNie(dni: String): Boolean {
            val listaDni =
                arrayListOf(
                    "T", "R", "W", "A", "G", "M", "Y", "F", "P", "D",
                    "X", "B", "N", "J", "Z", "S", "Q", "V", "H", "L",
                    "C", "K", "E"
                )

            var lt = 8

            val nieRegex = """((([X-Z])|([LM])){1}([-]?)((\d){7,8})([-]?)([A-Z]{1}))""".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))

            // The regex also admits L, M and lowercase prefixes, but only an uppercase X, Y or Z
            // reaches the checksum.
            if (nieRegex.matches(dni) && (dni.subSequence(0, 1)
                    .toString() == "X" || dni.subSequence(0, 1)
                    .toString() == "Y" || dni.subSequence(0, 1).toString() == "Z")
            ) {
                val dniSplit = StringBuilder(dni.replace("-", ""))

                // The leading NIE letter is replaced by its digit before computing the control letter
                when (dniSplit.subSequence(0, 1).toString()) {
                    "X" -> dniSplit.setCharAt(0, 0.digitToChar())
                    "Y" -> dniSplit.setCharAt(0, 1.digitToChar())
                    "Z" -> dniSplit.setCharAt(0, 2.digitToChar())

                }
                // Ten characters after stripping mean eight digits follow the prefix, so the
                // letter sits at index 9. Example: "X1234567L" becomes "01234567L", 1234567 % 23 =
                // 19, and the table gives "L".
                if (dniSplit.length == 10) lt = 9
                val numDNI = dniSplit.subSequence(0, lt).toString().toInt()
                val letter = dniSplit.subSequence(lt, lt + 1).toString().uppercase()
                val letterList = listaDni
                if (letterList[numDNI % 23] == letter)
                    check = true

            }

            return check

        }

        private fun checkNifChile(dni: String): Boolean {
            val nifPattern = "^[0-9]+-[0-9kK]{1}$"
            val nifPtn = Pattern.compile(nifPattern)
            val nifMtc = nifPtn.matcher(dni)

            if (!nifMtc.matches())
                return false
            else {
                val aryDni = dni.split("-")
                // Lowercasing lets "K" match the "k" that dv returns; a number part beyond Int
                // range makes toInt in dv throw NumberFormatException, which is not caught here.
                val code = aryDni[1].lowercase()
                if (code == dv(aryDni[0])) check = true


            }

            return check

        }

        /**
         *
         * COMPROBACION DEL CONTROL DE VALOR DEL DNI DE CHILE
         */
        fun dv(rut: String): String {
            // Weights cycle 9, 8, 7, 6, 5, 4 from the last digit while s, seeded with 1,
            // accumulates mod 11; s - 1 is the verifier and 0 means "k". Example: "12345678" ends
            // with s = 6, so its verifier is "5".
            var m = 0
            var s = 1
            var t = rut.toInt()
            while (t != 0) {
                s = (s + t % 10 * (9 - m++ % 6)) % 11
                t = floor((t / 10).toDouble()).toInt()
            }
            return if (s > 0)
                (s - 1).toString()
            else
                "k"
        }


        /**
         * CHECK NIF PORTUGAL
         */
        private fun checkNifPortugal(dni: String): Boolean {
            val nifRegex = """[0-9]{9}""".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))

            if (nifRegex.matches(dni)) {
                // Weights 9 down to 2 apply to the first eight digits. Example: "123456789" sums
                // to 156, 156 % 11 = 2, so the expected ninth digit is 11 - 2 = 9, which matches;
                // remainders 0 and 1 both expect 0.
                val digito: Int =
                    (Character.getNumericValue(dni[7]) * 2) +
                            (Character.getNumericValue(dni[6]) * 3) +
                            (Character.getNumericValue(dni[5]) * 4) +
                            (Character.getNumericValue(dni[4]) * 5) +
                            (Character.getNumericValue(dni[3]) * 6) +
                            (Character.getNumericValue(dni[2]) * 7) +
                            (Character.getNumericValue(dni[1]) * 8) +
                            (Character.getNumericValue(dni[0]) * 9)

                val digito1 = digito % 11

                val digito2 = if (digito1 == 0 || digito1 == 1) 0
                else 11 - digito1

                if (Character.getNumericValue(dni[8]) == digito2) {
                    check = true
                }
            }
            return check
        }

        /**
         * CIF
         */
        private fun checkCif(cif: String): Boolean {
            // Matched against the uppercased, hyphen-free copy, so the value must be exactly nine
            // characters: letter, seven digits, control.
            val CIFregex = """([ABCDEFGHJKLMNPQRSUVW])(\d{7})([-]?)([0-9A-J])""".toRegex(setOf(RegexOption.IGNORE_CASE, RegexOption.COMMENTS))


            val valv1 = charArrayOf('J', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I')

            val cleanCif = cif.uppercase().replace("-", "")

            if (CIFregex.matches(cleanCif)) {
                // Algoritmo comprobación de CIFs
                var cifSum: Int

                try {
                    // Digits at indexes 2, 4 and 6 are added as they are; the loop doubles those
                    // at 1, 3, 5 and 7 and adds the digits of each product.
                    var suma = cleanCif.substring(2, 3).toInt() + cleanCif.substring(4, 5).toInt() + cleanCif.substring(6, 7).toInt()
                    for (i in 1..8 step 2) {
                        val t1 = cleanCif.substring(i, i + 1).toInt() * 2
                        val t2 = t1 % 10 + (t1 / 10)
                        suma += t2
                    }

                    // Example: "B1234567" gives 2 + 4 + 6 = 12 plus 2 + 6 + 1 + 5 = 14, total 26,
                    // so the control is 4 and both "B12345674" and "B1234567D" pass.
                    cifSum = 10 - suma % 10
                    if (cifSum ==  10) {
                        cifSum = 0
                    }
                    // Se comprueba que el código de control sea correcto, ya
                    // sea letra o número.
                    if (cleanCif[8].isLetter()) {
                        if (valv1[cifSum] == cleanCif[8])
                            check = true

                    } else {
                        if (cifSum == cleanCif.substring(8, 9).toInt())
                            check = true
                    }
                } catch (e: ArithmeticException) {
                    check = false
                }
            }
            return check
        }


    }
}
