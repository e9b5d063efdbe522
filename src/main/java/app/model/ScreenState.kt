package app.model

/** What a screen shows once loading ends; the loading flag is kept apart (StatusViewModel.loading). */
enum class ScreenState { CONTENT, EMPTY, ERROR }
