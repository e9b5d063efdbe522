package com.qualaro.robin.kotlin.ui.countrylistpage.activity

import androidx.appcompat.app.AppCompatActivity

/** The country list onboarding opens after a language is picked, unless the store hides it. */
class CountryListActivity : AppCompatActivity()
