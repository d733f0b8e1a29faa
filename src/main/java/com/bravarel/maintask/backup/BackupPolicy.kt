package com.bravarel.maintask.backup

/** La sauvegarde a lieu si l'utilisateur l'a activée, ou lors d'un transfert
 * d'appareil à appareil. */
object BackupPolicy {
    /**
     * Either condition alone is enough to allow the backup.
     */
    fun shouldBackUp(enabledByUser: Boolean, deviceToDeviceTransfer: Boolean): Boolean =
        enabledByUser || deviceToDeviceTransfer
}
