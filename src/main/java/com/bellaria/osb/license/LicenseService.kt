package com.bellaria.osb.license

/** The services a licence can switch on, keyed in its `features` by [rawValue]. */
enum class LicenseService(val rawValue: String, val label: String, val fullName: String) {
    POS("pos", "POS", "Point of Sale"),
    KDS("kds", "KDS", "Kitchen Display System"),
    OSB("osb", "OSB", "Order Status Board"),
    CFD("cfd", "CFD", "Customer Facing Display"),
    OMS("oms", "OMS", "Order Management System"),
}
