package callback

/** A step a dialog's button runs. */
interface Action : () -> Unit
