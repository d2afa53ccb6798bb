/*
 * Fills the injected fields of DownloadWorker from a Toothpick scope when Toothpick.inject is
 * called on it.
 */
package de.bradetor.mobil.commons.sync.dimex

import de.velvorio.ms.util.schnipsel.database.DocumentRepository
import de.bradetor.mobil.commons.database.dao.DMSEntryDao
import de.bradetor.mobil.commons.database.model.DMSEntry
import okhttp3.OkHttpClient
import toothpick.MemberInjector
import toothpick.Scope

class `DownloadWorker$$MemberInjector` : MemberInjector<DownloadWorker> {
    override fun inject(worker: DownloadWorker, scope: Scope) {
        worker.client = scope.getInstance(OkHttpClient::class.java)
        worker.dimexComponent = scope.getInstance(DimexComponent::class.java)
        // The scope is looked up by the raw DocumentRepository class, so the unchecked cast fixes
        // the type arguments that fotoRepository declares.
        worker.fotoRepository = scope.getInstance(DocumentRepository::class.java) as DocumentRepository<DMSEntry, String>
        worker.dmsEntryDao = scope.getInstance(DMSEntryDao::class.java)
        worker.dmsHelper = scope.getInstance(DMSHelper::class.java)
    }

}
