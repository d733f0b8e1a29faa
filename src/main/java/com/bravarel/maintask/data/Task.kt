package com.bravarel.maintask.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * title : obligatoire.
 * intervalDays : fréquence en nombre de jours entre deux passages.
 * lastDoneAt : date du dernier passage.
 *
 * snoozedUntil : 0L = pas de snooze actif.
 *
 * note : commentaire libre, vide par défaut.
 *
 * recurrenceType : "DAYS" par défaut.
 *
 * isDisabled : tâche désactivée par l'utilisateur.
 *
 * targetDate : date cible (0 = non définie).
 *
 * notifyHour : -1 par défaut.
 * notifyAdvance : vide par défaut.
 */
@Entity(tableName = "tasks")
data class Task(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    val title: String,
    val intervalDays: Int,
    val lastDoneAt: Long,
    val iconKey: String,
    val snoozedUntil: Long = 0L,
    val note: String = "",
    val recurrenceType: String = "DAYS",
    val weekDays: Int = 0,
    val monthDays: Int = 0,
    val isDisabled: Boolean = false,
    val targetDate: Long = 0L,
    val notifyHour: Int = -1,
    val notifyAdvance: String = "",
    val attachmentFileName: String? = null
)
