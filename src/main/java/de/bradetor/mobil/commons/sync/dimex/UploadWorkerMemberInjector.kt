/*
 * Fills UploadWorker's four injected fields from a Toothpick scope. UploadWorker.doWork triggers
 * this through Toothpick.inject before it uses any of them.
 */
package de.bradetor.mobil.commons.sync.dimex

import de.velvorio.ms.util.schnipsel.database.DocumentRepository
import de.bradetor.mobil.commons.database.model.DMSEntry
import de.bradetor.mobil.commons.utils.PDSCrashManager

import okhttp3.OkHttpClient

import toothpick.MemberInjector
import toothpick.Scope

class `UploadWorker$$MemberInjector` : MemberInjector<UploadWorker> {
    @Suppress("UNCHECKED_CAST")
    override fun inject(target: UploadWorker, scope: Scope) {
        target.client = scope.getInstance(OkHttpClient::class.java)
        target.dimexComponent = scope.getInstance(DimexComponent::class.java)
        // The class literal carries no type arguments, so the instance is cast to the DMSEntry,
        // String repository type the field declares.
        target.fotoRepository = scope.getInstance(DocumentRepository::class.java) as DocumentRepository<DMSEntry, String>
        target.pdsCrashManager = scope.getInstance(PDSCrashManager::class.java)
    }
}
