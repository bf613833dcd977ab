/*
 * Models the result of an approval operation as Success or one of a closed set of Error cases, so
 * a `when` over it can be exhaustive.
 */
package com.dalvifen.core.data.app.datasource

/**
 * Results of approval operations.
 */
sealed interface ApprovalDataSourceResult {
    data object Success : ApprovalDataSourceResult

    sealed interface Error : ApprovalDataSourceResult {
        data object Unauthorized : Error

        data object ExpiredRequest : Error

        data object AlreadyApproved : Error

        data object Denied : Error

        data object ServerError : Error

        data object NetworkError : Error

        data object Unknown : Error

        /**
         * BadRequest is the only error carrying data, its message, so it is a data class rather
         * than a data object.
         */
        data class BadRequest(val message: String) : Error

        data object UnverifiedEmail : Error

        data object SecurityCodeRejected : Error

        data object SecurityCodeMismatch : Error
    }
}
