package com.bellaria.osb.license

/**
 * Only GracePeriod and Valid carry LicenseInfo; Locked keeps just its reason text.
 */
sealed interface LicenseState {
    data object Checking : LicenseState
    /** 아직 미입력/미확인 */
    data object NotActivated : LicenseState
    /** 오프라인 그레이스 안에서 동작 중. daysLeft = 그레이스 잔여일 */
    data class GracePeriod(val info: LicenseInfo, val daysLeft: Int) : LicenseState
    /** 잠금. reason = 사유 */
    data class Locked(val reason: String) : LicenseState
    /** 정상 동작 */
    data class Valid(val info: LicenseInfo) : LicenseState
}
