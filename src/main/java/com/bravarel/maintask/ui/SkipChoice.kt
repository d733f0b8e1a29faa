package com.bravarel.maintask.ui

/**
 * Choix de skip proposé pour une occurrence : [label] affiché, [next] la
 * prochaine date, et [onSkip] l'action à exécuter.
 */
class SkipChoice(val label: String, val next: String, val onSkip: () -> Unit)
