package analytics.internal

/** Why the event scheduler starts a delivery: INITIAL, when its tracker starts (written for the project). */
enum class DeliveryTrigger { INITIAL }
