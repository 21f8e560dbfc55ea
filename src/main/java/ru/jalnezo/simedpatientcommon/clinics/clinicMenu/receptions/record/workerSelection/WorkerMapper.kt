/*
 * Copies a worker's id, name and doctors into a WorkersHTTPLoader.WORKER; the doctors list is
 * shared, not copied.
 */
package ru.jalnezo.simedpatientcommon.clinics.clinicMenu.receptions.record.workerSelection

import ru.jalnezo.simedpatientcommon.core.entities.WorkerDataModel

object WorkerMapper {
    fun modelToHttp(worker: WorkerDataModel): WorkersHTTPLoader.WORKER {
        val result = WorkersHTTPLoader.WORKER()
        result.id = worker.workerId
        result.name = worker.name
        result.doctors = worker.doctors
        return result
    }
}
