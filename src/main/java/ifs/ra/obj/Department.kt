/*
 * Holds a code and a description and carries them through an Android Parcel. Two factories build
 * fixed lists of seven departments. Both lists use the same codes in the same order, VN, VO, PV,
 * PR, CO, GE, RE, and differ only in some of their description texts.
 */
package ifs.ra.obj

import android.os.Parcel
import android.os.Parcelable

class Department : Parcelable {
    var code = ""
    var description = ""

    constructor() {}

    /**
     * Sets both fields at once; the factories below use this constructor for every entry.
     */
    constructor(code: String, description: String){
        this.code = code
        this.description = description
    }

    /**
     * Unlike the other Parcel constructors here, this one is public, so it can be called directly;
     * its reads must still follow the code-then-description order of writeToParcel.
     */
    constructor(parcel: Parcel) {
        code = parcel.readString()!!
        // The !! throws only on a null string, which writeToParcel never writes because both
        // fields are non-null.
        description = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(code)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Department> = object : Parcelable.Creator<Department> {
            override fun createFromParcel(`in`: Parcel): Department {
                return Department(`in`)
            }

            override fun newArray(size: Int): Array<Department?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Returns a new list on each call, so a caller's changes never reach later calls.
         */
        fun GetDepartmentsCA() : ArrayList<Department>
        {
            val departmentList : ArrayList<Department> = ArrayList<Department>()
            // Every description follows the pattern code, an en dash, then the text, so it starts
            // with the same code it is paired with.
            var department : Department = Department("VN", "VN – Vehicle Nou")
            departmentList.add(department)
            department = Department("VO", "VO – Vehicle Ocasió")
            departmentList.add(department)
            department = Department("PV", "PV – Postvenda")
            departmentList.add(department)
            department = Department("PR", "PR – Recanvis")
            departmentList.add(department)
            department = Department("CO", "CO – Corredoria")
            departmentList.add(department)
            department = Department("GE", "GE – Gestoria")
            departmentList.add(department)
            department = Department("RE", "RE – Rent a Car")
            departmentList.add(department)
            return departmentList
        }

        /**
         * Keeps the same code order as GetDepartmentsCA, so an index chosen in one list names the
         * same code in the other.
         */
        fun GetDepartmentsES() : ArrayList<Department>
        {
            val departmentList : ArrayList<Department> = ArrayList<Department>()
            var department : Department = Department("VN", "VN – Vehículo Nuevo")
            departmentList.add(department)
            department = Department("VO", "VO – Vehículo Ocasión")
            departmentList.add(department)
            department = Department("PV", "PV – Postventa")
            departmentList.add(department)
            department = Department("PR", "PR – Recambios")
            departmentList.add(department)
            // The CO and RE descriptions are identical in both lists.
            department = Department("CO", "CO – Corredoria")
            departmentList.add(department)
            department = Department("GE", "GE – Gestoría")
            departmentList.add(department)
            department = Department("RE", "RE – Rent a Car")
            departmentList.add(department)
            return departmentList
        }
    }
}
