/*
 * Fills the shared TermsConditions page with the terms title and the terms path added to the web
 * base URL.
 */
package com.dordevik.dordevik.login

import com.dordevik.dordevik.R
import com.dordevik.dordevik.operation.Constants
import com.dordevik.dordevik.portfolio.TermsConditions

/**
 * The terms and conditions page of the web host.
 */
class TermsCondsActivity : TermsConditions() {

    override fun pageTitle(): String = getString(R.string.l_terms_title)

    override fun pageUrl(): String = Constants.BASE_URL_WEB + getString(R.string.l_terms_url)
}
