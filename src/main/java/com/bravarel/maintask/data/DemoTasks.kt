package com.bravarel.maintask.data

import android.content.res.Resources
import com.bravarel.maintask.R
import java.util.Calendar

/** Sentinel photo-URI value used by the demo grocery task. */
const val DEMO_MILK_PHOTO = "demo:milk"

/**
 * This is a fixed 24-hour day, not a calendar day. Across a daylight-saving change, an offset
 * lands one hour off the same clock time.
 */
private const val DAY_MS = 86_400_000L

/**
 * DAY_MS is Long, so n * DAY_MS is computed in Long and cannot overflow for any Int n. daysAgo(7)
 * is 604,800,000 ms before now. The time is taken at each call, so every build of the list gives
 * fresh dates.
 */
private fun daysAgo(n: Int): Long = System.currentTimeMillis() - n * DAY_MS
/**
 * Uses the same fixed-day arithmetic forward. daysFromNow(5) is 432,000,000 ms ahead.
 */
private fun daysFromNow(n: Int): Long = System.currentTimeMillis() + n * DAY_MS

/**
 * Bit positions follow Calendar's numbering, SUNDAY = 1 to SATURDAY = 7, so bit 0 is never set.
 * SATURDAY gives 1 shl 7 = 128, and MONDAY gives 2.
 */
private fun weekDayBit(day: Int): Int = 1 shl day

/**
 * Uses the default timezone and locale, so the grocery task falls on today's local weekday. The
 * result is 1 to 7, matching weekDayBit.
 */
private fun todayWeekDay(): Int =
    Calendar.getInstance().get(Calendar.DAY_OF_WEEK)

/**
 * Builds the curated demo data set from the given resources.
 * Every id is negative.
 */
fun buildDemoTasks(res: Resources): List<Task> = listOf(
    // Grocery — weekly on today's weekday, with a note + an attached photo.
    Task(
        id = -9,
        title = res.getString(R.string.demo_grocery),
        intervalDays = 0,
        lastDoneAt = daysAgo(7),
        iconKey = "shopping",
        note = res.getString(R.string.demo_grocery_note),
        recurrenceType = "WEEKLY",
        weekDays = weekDayBit(todayWeekDay()),
        attachmentFileName = DEMO_MILK_PHOTO,
    ),
    // Vacuum — weekly on Saturday.
    Task(
        id = -5,
        title = res.getString(R.string.demo_vacuum),
        intervalDays = 0,
        lastDoneAt = daysAgo(7),
        iconKey = "home",
        recurrenceType = "WEEKLY",
        weekDays = weekDayBit(Calendar.SATURDAY),
    ),
    // Car insurance — one-shot, due in 5 days, noted.
    Task(
        id = -7,
        title = res.getString(R.string.demo_car_insurance),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "car",
        note = res.getString(R.string.demo_car_insurance_note),
        recurrenceType = "ONE_SHOT",
        targetDate = daysFromNow(5),
    ),
    // Vet appointment — one-shot, due in 10 days.
    Task(
        id = -8,
        title = res.getString(R.string.demo_vet),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "pets",
        recurrenceType = "ONE_SHOT",
        targetDate = daysFromNow(10),
    ),
    // Days, overdue — AC filter.
    Task(
        id = -1,
        title = res.getString(R.string.demo_ac_filter),
        intervalDays = 90,
        lastDoneAt = daysAgo(92),
        iconKey = "tools",
        recurrenceType = "DAYS",
    ),
    // Days — lawn, due in 1 day.
    Task(
        id = -2,
        title = res.getString(R.string.demo_lawn),
        intervalDays = 7,
        lastDoneAt = daysAgo(6),
        iconKey = "garden",
        recurrenceType = "DAYS",
    ),
    // Property tax — one-shot, due in 20 days.
    Task(
        id = -6,
        title = res.getString(R.string.demo_property_tax),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "admin",
        recurrenceType = "ONE_SHOT",
        targetDate = daysFromNow(20),
    ),
    // Days — plants, every 3 days, last done 4 days ago.
    Task(
        id = -4,
        title = res.getString(R.string.demo_plants),
        intervalDays = 3,
        lastDoneAt = daysAgo(4),
        iconKey = "garden",
        recurrenceType = "DAYS",
    ),
    // Gutters — days, due in 30 days.
    Task(
        id = -3,
        title = res.getString(R.string.demo_gutters),
        intervalDays = 180,
        lastDoneAt = daysAgo(150),
        iconKey = "tools",
        recurrenceType = "DAYS",
    ),
    // Gym — days, every 2 days, last done yesterday.
    Task(
        id = -10,
        title = res.getString(R.string.demo_gym),
        intervalDays = 2,
        lastDoneAt = daysAgo(1),
        iconKey = "sport",
        recurrenceType = "DAYS",
    ),
    // One-shot with NO due date.
    Task(
        id = -11,
        title = res.getString(R.string.demo_book),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "hobby",
        recurrenceType = "ONE_SHOT",
        targetDate = 0L,
    ),
    // Weekly — team meeting (Monday).
    Task(
        id = -12,
        title = res.getString(R.string.demo_team_meeting),
        intervalDays = 0,
        lastDoneAt = daysAgo(7),
        iconKey = "work",
        recurrenceType = "WEEKLY",
        weekDays = weekDayBit(Calendar.MONDAY),
    ),
    // One-shot — health checkup, due in 45 days.
    Task(
        id = -13,
        title = res.getString(R.string.demo_health_checkup),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "health",
        recurrenceType = "ONE_SHOT",
        targetDate = daysFromNow(45),
    ),
    // Monthly — backup, on the 1st, last done ~30 days ago.
    Task(
        id = -14,
        title = res.getString(R.string.demo_backup),
        intervalDays = 0,
        lastDoneAt = daysAgo(30),
        iconKey = "admin",
        recurrenceType = "MONTHLY",
        monthDays = 1 shl 1,
    ),
    // Days — oil change, due in ~10 days.
    Task(
        id = -15,
        title = res.getString(R.string.demo_oil_change),
        intervalDays = 180,
        lastDoneAt = daysAgo(170),
        iconKey = "car",
        recurrenceType = "DAYS",
    ),
    // Monthly — bike chain, on the 15th, last done ~30 days ago.
    Task(
        id = -16,
        title = res.getString(R.string.demo_bike_chain),
        intervalDays = 0,
        lastDoneAt = daysAgo(30),
        iconKey = "bike",
        recurrenceType = "MONTHLY",
        monthDays = 1 shl 15,
    ),
    // One-shot — moto inspection, due in ~60 days.
    Task(
        id = -17,
        title = res.getString(R.string.demo_moto_inspection),
        intervalDays = 0,
        lastDoneAt = 0L,
        iconKey = "moto",
        recurrenceType = "ONE_SHOT",
        targetDate = daysFromNow(60),
    ),
    // Days — smoke detectors every 180 days, due in ~10 days.
    Task(
        id = -18,
        title = res.getString(R.string.demo_smoke_detectors),
        intervalDays = 180,
        lastDoneAt = daysAgo(170),
        iconKey = "security",
        recurrenceType = "DAYS",
    ),
    // One-shot — library card, overdue.
    Task(
        id = -19,
        title = res.getString(R.string.demo_library_card),
        intervalDays = 0,
        lastDoneAt = daysAgo(3),
        iconKey = "admin",
        recurrenceType = "ONE_SHOT",
        targetDate = daysAgo(5),
    ),
    // Recurring task → "Guitar" (every 7 days).
    Task(
        id = -20,
        title = res.getString(R.string.demo_guitar),
        intervalDays = 7,
        lastDoneAt = daysAgo(3),
        iconKey = "hobby",
        recurrenceType = "DAYS",
    ),
)

/** Checklist items attached to a few of the demo tasks. */
fun buildDemoChecklist(res: Resources): List<ChecklistItem> {
    // Checklist ids count down from -1, so they stay negative and distinct. Each item() call takes
    // the next one.
    var nextId = -1
    // Position restarts at 0 within each task. taskId refers to an id from buildDemoTasks: -9, -8
    // or -12 here.
    fun item(taskId: Int, position: Int, label: String, checked: Boolean = false) =
        ChecklistItem(
            id = nextId--,
            taskId = taskId,
            label = label,
            isChecked = checked,
            position = position,
        )

    // Arguments are evaluated in order, so ids follow list order. Milk gets -1, and the last notes
    // item gets -11.
    return listOf(
        // Recurring grocery task (id -9).
        item(-9, 0, res.getString(R.string.demo_item_milk)),
        item(-9, 1, res.getString(R.string.demo_item_eggs)),
        item(-9, 2, res.getString(R.string.demo_item_bread)),
        item(-9, 3, res.getString(R.string.demo_item_tomatoes), checked = true),
        item(-9, 4, res.getString(R.string.demo_item_coffee), checked = true),
        // Vet appointment (id -8).
        item(-8, 0, res.getString(R.string.demo_item_vaccination)),
        item(-8, 1, res.getString(R.string.demo_item_treats)),
        item(-8, 2, res.getString(R.string.demo_item_leash)),
        // Team meeting (id -12).
        item(-12, 0, res.getString(R.string.demo_item_agenda)),
        item(-12, 1, res.getString(R.string.demo_item_slides)),
        item(-12, 2, res.getString(R.string.demo_item_notes), checked = true),
    )
}

/** Synthetic category history used in demo mode. */
val demoCreationIconHistory: List<String> =
    listOf("shopping", "home", "car", "shopping", "home", "car", "shopping")
