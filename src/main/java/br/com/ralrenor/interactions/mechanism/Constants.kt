/*
 * Shared constants: intent extra keys, HTTP header names and values, push payload keys, date
 * patterns, dialog tags and timing values. Values ending in L are Long; the rest are Int, Double
 * or String. AlarmUtils uses EXTRA_ALARM.
 */
package br.com.ralrenor.interactions.mechanism

const val NEARBY_RESULT = 123456

const val TX_POWER = -59.0
const val DEFAULT_RANGE = 100
const val INVALID_RSSI = -1.0
const val TIME_TO_SYNC_INTERVAL = 60000L
const val BOOL_EXTRA = "BOOL_EXTRA"
const val DEFAULT_SYNC_LOGS_INTERVAL = 15L
const val TO_MURAL = "TO_MURAL"
const val URL_EXTRA = "URL_EXTRA"

/**
 * The trailing space lets a token be appended directly to build the Authorization header value.
 */
const val BEARER = "Bearer "
const val AUTHORIZATION = "Authorization"
const val API_KEY = "x-api-key"
const val ACCEPT_LANGUAGE = "Accept-Language"
const val APP_VERSION = "AppVersion"
const val CONTENT_TYPE = "Content-Type"
const val APPLICATION_JSON = "application/json"
const val SO = "Android"
const val TIME_TO_SYNC = 300L
const val TIME_TO_SCAN_WINDOW = 10L
const val TIME_TO_SYNC_SCAN_INTERVAL = 10000L
const val TIME_TO_SCAN_SYNC = 30L

const val TYPE_KEY = "type"
const val CUSTOM_MESSAGE = "custom_message"
const val ALERT_KEY = "alert"
const val RESTART_KEY = "restart"
const val CONTENT_KEY = "content"

const val VACCINE_BUCKET = "vaccine-picture"

const val REFRESHTOKEN_ENDPOINT = "api/auth/refresh"
/**
 * The quoted 'Z' is read and written as a literal letter, so this pattern carries no zone offset.
 * The ZZZZZ pattern below carries a real offset.
 */
const val DATE_SERVER_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
const val DATE_SERVER_FORMAT_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"
const val DATE_FORMAT = "dd/MM/yyyy"
const val DATE_DATABASE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
const val VACCINE_DATE_FORMAT = "dd/MM"
/**
 * The quoted '%s' passes through date formatting as literal text. That leaves a placeholder for a
 * later String.format call.
 */
const val NEWS_DATE_FORMAT = "'%s' dd/MM/yyyy HH:mm"
const val VACCINE_SENT_DATE = "dd/MM HH:mm"
const val DATE_FORMAT_SERVER_BIRTHDAY = "yyyy-MM-dd"
const val MENU_SYNC_FORMAT = "dd/MM/yyyy HH:mm"
const val WORK_DAY_FORMAT = "HH:mm"
const val EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION"
const val EXTRA_ALARM = "EXTRA_ALARM"
const val START_DAY = 1
const val THIRTY_SECONDS = 30000L
const val STOP_WATCH_INITIAL = "00:00:00"
const val DIALOG_PADDING = 36
/**
 * 2 h × 3,600,000 ms = 7,200,000. Unlike its neighbours, this one is an Int.
 */
const val TWO_HOURS_IN_MILLIS = 7200000
const val TEN_MINUTES_IN_MILLIS = 600000L
const val EDIT_PROFILE_IDENTIFICATION = "ALTERAÇÃO DE DADOS"
const val RELEASE_NOTES_ANDROID_VERSION = "release_notes_android_version"
const val MPI_RELEASE_NOTES_ANDROID = "mpi_version_android"

//Dialogs Tag
const val COMPANY_DIALOG_FRAGMENT_TAG = "COMPANY_DIALOG_FRAGMENT_TAG"
const val PROGRESS_DIALOG_FRAGMENT_TAG = "PROGRESS_DIALOG_FRAGMENT_TAG"
const val VACCINE_DIALOG_FRAGMENT_TAG = "VACCINE_DIALOG_FRAGMENT_TAG"

const val BLUETOOTH_ENABLE_DELAY = 1000L
