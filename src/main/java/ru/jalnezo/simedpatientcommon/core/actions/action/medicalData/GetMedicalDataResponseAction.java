/*
 * Handles the server's answer to a medical data request for one reception record. Each listed
 * document is first matched to a stored one by hash, and then by file name. A match by hash whose
 * file is on disk is queued for deletion on the server. A match by name only is reset to the new
 * hash and GUID and downloaded again. A new document gets a record without content and is then
 * downloaded. The action row is stored again with the response, deletions are sent, and a
 * broadcast tells screens to reload the documents.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import ru.jalnezo.simedpatientcommon.DataPathDefault;
import ru.jalnezo.simedpatientcommon.R;
import ru.jalnezo.simedpatientcommon.SLogger;
import ru.jalnezo.simedpatientcommon.core.OnSimpleProcessingChangesListener;
import ru.jalnezo.simedpatientcommon.core.actions.ActionsConverter;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.CancelRecordResponseData;
import ru.jalnezo.simedpatientcommon.core.actions.models.DeleteTransferDataRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.GetTransferDataRequest;
import ru.jalnezo.simedpatientcommon.core.actions.models.GetTransferDataResponse;
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataItem;
import ru.jalnezo.simedpatientcommon.core.actions.models.MedicalDataResponse;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.Clinic_PatientDataModel;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationApp;
import ru.jalnezo.simedpatientcommon.core.entities.NotificationType;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;
import ru.jalnezo.simedpatientcommon.core.helpers.DateTimeHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.JsonHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.PushNotificationHelper;
import ru.jalnezo.simedpatientcommon.core.helpers.ReceptionDocumentStorageSaver;
import ru.jalnezo.simedpatientcommon.core.network.HttpAsyncHelper;
import ru.jalnezo.simedpatientcommon.core.network.HttpHelper;
import ru.jalnezo.simedpatientcommon.core.network.ResponseModel;

public class GetMedicalDataResponseAction implements Runnable {
    private final Context context;
    private final String actionGUID;
    private final BaseActionRequestModel baseRequestModel;
    /**
     * Parsed response. run reads it without a null check, so it must be set through the
     * four-argument constructor.
     */
    private MedicalDataResponse model;
    /**
     * Patient of the stored action with this GUID. It stays null if no such action exists, and run
     * uses its Id when it writes the action again.
     */
    private Clinic_PatientDataModel clinic_patientDataModel;

    /**
     * Chains to the three-argument constructor first, so context and actionGUID are set before
     * setModel queries the database.
     */
    public GetMedicalDataResponseAction(Context context, String data, String actionGUID, BaseActionRequestModel dataOfTheExecutedRequest) {
        this(context, actionGUID, dataOfTheExecutedRequest);
        JsonHelper<MedicalDataResponse> jh = new JsonHelper<>();
        setModel(jh.ImportFromJSON(data, MedicalDataResponse.class));
    }

    public GetMedicalDataResponseAction(Context context, String actionGUID, BaseActionRequestModel dataOfTheExecutedRequest) {
        this.context = context;
        this.actionGUID = actionGUID;
        baseRequestModel = dataOfTheExecutedRequest;
    }

    /**
     * model is assigned before getActionAtGUID is called, because that method throws when model is
     * null.
     */
    private void setModel(MedicalDataResponse model) {
        this.model = model;
        ActionEntity action = getActionAtGUID(actionGUID);
        if (action != null) {
            this.clinic_patientDataModel = getClinicPatient(action.clinicPatientId);
        }
    }

    @Override
    public void run() {
        SLogger.i("Action", "Обработка экшена \"GetMedicalDataResponseAction\"");

        // Collects server items that already exist locally with their file on disk. Their GUIDs
        // are sent for deletion after the loop.
        List<MedicalDataItem> dataToDelete = new ArrayList<>();
        DBHelper dbHelper = new DBHelper(context);
        ReceptionRecordDocumentsDBHelper db = new ReceptionRecordDocumentsDBHelper(dbHelper);
        ActionsDBHelper actionsDBHelper = new ActionsDBHelper(dbHelper);
        // Reads all local documents for the reception record whose GUID is in the response, once.
        // Every item is matched against this list.
        List<ReceptionDocumentEntity> documents = db.readAllDocumentsAtReceptionRecordGUID(model.guid);
        // On failure the pending action row is removed and a notification is shown. The server
        // error text is added only when it is not empty.
        if (!model.success) {
            actionsDBHelper.deleteActionsAtGUID(actionGUID);
            final NotificationApp notification = addNotificationToDatabase(dbHelper, "Не удалось загрузить выписку. " + (TextUtils.isEmpty(model.error) ? "" : model.error), "Загрузка выписки", 0, "", "CancelRecordResponseAction", NotificationType.Notification);
            final PushNotificationHelper notificationHelper = PushNotificationHelper.newInstance(context, notification);
            notificationHelper.build();
        } else {
            for (MedicalDataItem webDocument : model.items) {
                SLogger.i("Action", "Получен документ: " + webDocument.name + " | fileName:" + webDocument.fileName + " | hash:" + webDocument.hash + " | guid:" + webDocument.guid);
                // A hash match counts only if its file exists. For example, a record with the same
                // hash but an empty documentPath falls through to the file-name lookup, and is
                // then reset and downloaded again.
                ReceptionDocumentEntity foundLocalDocument = getDocumentAtHash(documents, webDocument.hash);
                if (foundLocalDocument != null && documentIsExists(foundLocalDocument)) {
                    SLogger.i("Action", "Найден документ по hash: " + foundLocalDocument.title + " | fileName:" + foundLocalDocument.fileName + " | hash:" + foundLocalDocument.hash + " | documentGuid:" + foundLocalDocument.documentGUID);
                    dataToDelete.add(webDocument);
                    // Cleared so that the check after the branches does not download this
                    // document.
                    foundLocalDocument = null;
                    SLogger.i("Action", "Файл будет удалён с сервера");
                } else {
                    foundLocalDocument = getDocumentAtFileName(documents, webDocument.fileName);
                    if (foundLocalDocument != null) {
                        SLogger.i("Action", "Найден документ по имени: " + foundLocalDocument.title + " | fileName:" + foundLocalDocument.fileName + " | hash:" + foundLocalDocument.hash + " | documentGuid:" + foundLocalDocument.documentGUID);
                        String foundLocalDocumentHash = foundLocalDocument.hash;
                        String oldDocumentGUID = foundLocalDocument.documentGUID;
                        // Data and path are cleared so the record reads as not yet stored. The
                        // update is keyed by the old GUID because the GUID is replaced here.
                        foundLocalDocument.data = null;
                        foundLocalDocument.documentPath = null;
                        foundLocalDocument.hash = webDocument.hash;
                        foundLocalDocument.documentGUID = webDocument.guid;
                        // The download below uses the entity returned by updateDocument.
                        foundLocalDocument = db.updateDocument(foundLocalDocument, oldDocumentGUID);
                        SLogger.i("Action", "Файл будет заменён. " + webDocument.hash + " != " + foundLocalDocumentHash);
                    } else {
                        // The download below uses the entity that writeDocument returns.
                        foundLocalDocument = saveDocumentEntityWithoutData(db, model.guid, webDocument);
                        SLogger.i("Action", "Новый файл будет загружен");
                    }
                }
                // Downloads run one at a time inside the loop, because startLoadingDocument posts
                // synchronously.
                if (foundLocalDocument != null) {
                    startLoadingDocument(foundLocalDocument);
                }
            }

            // The action is stored as an incoming get_medical_data_response holding the response
            // JSON. Old rows with the same GUID are deleted first, so one row remains.
            JsonHelper<MedicalDataResponse> jh = new JsonHelper<>();
            String data = jh.ExportToJSON(model);
            String date = new DateTimeHelper().getFullDateForSending();
            ActionEntity entity = new ActionEntity(0, clinic_patientDataModel.Id, PatientActionType.get_medical_data_response, PatientSimpleActionType.custom_action, actionGUID, data, date, ActionsConverter.SourceType.In.name(), true, model.guid);
            actionsDBHelper.deleteActionsAtGUID(actionGUID);
            actionsDBHelper.writeAction(entity);
        }
        // Runs in both branches. After a failure the list is empty, so the method returns without
        // sending anything.
        deleteDataFromServer(dataToDelete, dbHelper);

        // Sent once at the end, so listeners reload the documents after all items are handled.
        final Intent intent = new Intent(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST);
        context.sendBroadcast(intent);
    }

    private ReceptionDocumentEntity getDocumentAtFileName(List<ReceptionDocumentEntity> documents, String fileName) {
        for (ReceptionDocumentEntity document : documents) {
            // Exact, case-sensitive match. The first document found wins.
            if (document.fileName.equals(fileName)) {
                return document;
            }
        }
        return null;
    }

    private ReceptionDocumentEntity getDocumentAtHash(List<ReceptionDocumentEntity> documents, String hash) {
        for (ReceptionDocumentEntity document : documents) {
            // Both sides are trimmed, so "abc=" matches "abc= " or "abc=\n".
            if (document.hash.trim().equals(hash.trim())) {
                return document;
            }
        }
        return null;
    }

    /**
     * Проверка существует ли файл в хранилище.
     *
     * @return true - если файл существует в хранилище, и false - в противном случае.
     */
    private boolean documentIsExists(ReceptionDocumentEntity doc) {
        // A null or empty path returns false without touching the file system.
        if (TextUtils.isEmpty(doc.documentPath)) {
            return false;
        }
        File file = new File(doc.documentPath);
        return file.exists() && file.isFile();
    }

    private ReceptionDocumentEntity getDocumentAtGuid(List<ReceptionDocumentEntity> documents, String guid) {
        for (ReceptionDocumentEntity document : documents) {
            if (document.documentGUID.equals(guid)) {
                return document;
            }
        }
        return null;
    }

    private ReceptionDocumentEntity getDocumentAtGuidAndFileName(List<ReceptionDocumentEntity> documents, String guid, String fileName) {
        for (ReceptionDocumentEntity document : documents) {
            if (document.documentGUID.equals(guid) && document.fileName.equals(fileName)) {
                return document;
            }
        }
        return null;
    }

    /**
     * Requests one document by its GUID, using the barcode, medorgId and phone of the original
     * request. Any exception, such as a network error, a bad payload or a missing response.data,
     * is caught and logged, so the loop in run goes on with the next item.
     */
    private void startLoadingDocument(ReceptionDocumentEntity document) {
        String url = DataPathDefault.getServerUrl(context) + context.getResources().getString(R.string.get_transfer_data);
        try {
            GetTransferDataRequest requestModel = new GetTransferDataRequest();
            requestModel.dataGUID = document.documentGUID;
            requestModel.barcode = baseRequestModel.barcode;
            requestModel.medorgId = baseRequestModel.medorgId;
            requestModel.phone = baseRequestModel.phone;

            HttpHelper<GetTransferDataRequest, GetTransferDataResponse> http = new HttpHelper<>();
            ResponseModel<GetTransferDataResponse> response = http.SendPost(url, requestModel, GetTransferDataResponse.class);

            // After the file is saved, its path is written to the record, keyed by the record's
            // own GUID.
            final ReceptionDocumentStorageSaver saver = new ReceptionDocumentStorageSaver(document, new OnSimpleProcessingChangesListener<Uri>() {
                @Override
                public void onPostExecute(Uri result) {
                    super.onPostExecute(result);
                    ReceptionRecordDocumentsDBHelper recordDocumentsDBHelper = new ReceptionRecordDocumentsDBHelper(context);
                    document.documentPath = result.getPath();
                    recordDocumentsDBHelper.updateDocument(document, document.documentGUID);
                }
            });

            MessageDigest cryptography = MessageDigest.getInstance("MD5");
            // The payload arrives as Base64 text. The MD5 is computed over the decoded bytes,
            // which are also the bytes that get saved.
            byte[] decodedBytes = Base64.decode(response.data.data, Base64.DEFAULT);
            byte[] hashDocumentBytes = cryptography.digest(decodedBytes);
            StringBuilder hexString = new StringBuilder();
            for (byte digestByte : hashDocumentBytes) {
                String hex = Integer.toHexString(0xFF & digestByte);
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hexString.append(hex);
            }
            // Файл сохраняется, только если его MD5 в Base64 совпадает с хэшем с сервера
            String base64Hash = Base64.encodeToString(hashDocumentBytes, Base64.DEFAULT).replace("\n", "").replace("\r", "");
            if (base64Hash.equals(document.hash)) {
                saver.save(context, decodedBytes);
                // The notification carries objectType 3 and the document id as objectId.
                final NotificationApp notification = addNotificationToDatabase(new DBHelper(context), document.title, "Получены медицинские данные", 3, "" + document.id, "GetMedicalDataResponseAction", NotificationType.Notification);
                pushNotification(notification);
                // Broadcast after each saved document, so the list updates as files arrive.
                final Intent intent = new Intent(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST);
                context.sendBroadcast(intent);
            } else {
                // On a mismatch nothing is saved, and the record keeps a null documentPath.
                SLogger.i("DocumentAction", "Хэш не совпадает! ");
            }
        } catch (Exception e) {
            SLogger.e("DocumentAction", "Ошибка во время загрузки файла. " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Stores a notification stamped with the current time without time zone, for the medorgId of
     * the original request. The row id from AddNotification is cast to int and kept on the object
     * for the push.
     */
    private NotificationApp addNotificationToDatabase(DBHelper db, String content, String title, int objectType, String objectId, String memorandumValue, NotificationType type) {
        DateTimeHelper date = new DateTimeHelper();
        String dateTimeNow = date.setDateTimeNowNotTimeZone().toString();
        NotificationApp notif = new NotificationApp(baseRequestModel.medorgId, 0, title, content, dateTimeNow, null, false, false, type, memorandumValue, 0, objectType, objectId, false, 0, 0);

        notif.notificationId = (int) db.AddNotification(notif);
        return notif;
    }

    /**
     * Any failure while building the push is logged and swallowed.
     */
    private void pushNotification(NotificationApp notif) {
        PushNotificationHelper notificationHelper;
        try {
            notificationHelper = PushNotificationHelper.newInstance(context, notif);
            notificationHelper.build();
        } catch (Exception e) {
            SLogger.e("ActionResponse", e.getLocalizedMessage());
        }
    }

    private ReceptionDocumentEntity saveDocumentEntityWithoutData(ReceptionRecordDocumentsDBHelper db, String receptionRecordGUID, MedicalDataItem webDocument) {
        // Null data means the record starts without content until the download saves it.
        ReceptionDocumentEntity entity = new ReceptionDocumentEntity(receptionRecordGUID, webDocument.guid, webDocument.name, webDocument.fileName, webDocument.hash, null);
        return db.writeDocument(entity);
    }

    /**
     * Отправка запроса на удаление данных с сервера
     *
     * @param dataToDelete - список документов, для которых запрашиваем удаление
     */
    private void deleteDataFromServer(List<MedicalDataItem> dataToDelete, DBHelper db) {
        DeleteTransferDataRequest deleteModel = getDeleteDataFromServerModel(dataToDelete);
        // Skips the request when nothing needs deleting.
        if (deleteModel.dataGUIDs.isEmpty()) {
            return;
        }

        String url = DataPathDefault.getServerUrl(this.context) + context.getResources().getString(R.string.delete_transfer_data);
        // Sent asynchronously. The result is not used.
        final HttpAsyncHelper<DeleteTransferDataRequest, String> http = new HttpAsyncHelper<>(url, new OnSimpleProcessingChangesListener<String>() {
            @Override
            public void onPostExecute(String result) {
                super.onPostExecute(result);
            }
        });
        http.post(deleteModel, String.class);
    }

    private DeleteTransferDataRequest getDeleteDataFromServerModel(List<MedicalDataItem> dataToDelete) {
        DeleteTransferDataRequest model = new DeleteTransferDataRequest();
        // Carries the same identifying fields as the download request.
        model.dataGUIDs = getGUIDs(dataToDelete);
        model.barcode = baseRequestModel.barcode;
        model.medorgId = baseRequestModel.medorgId;
        model.phone = baseRequestModel.phone;
        return model;
    }

    Clinic_PatientDataModel getClinicPatient(int clinic_patient_id) {
        DBHelper db = new DBHelper(this.context);
        return db.ReadClinic_Patient(clinic_patient_id);
    }

    /**
     * Returns the first action with this GUID, or null if there is none. It throws if model is not
     * set.
     */
    ActionEntity getActionAtGUID(String guid) {
        if (model == null) {
            throw new NullPointerException("Отсутствует модель " + CancelRecordResponseData.class.getSimpleName());
        }

        final ActionsDBHelper db = new ActionsDBHelper(this.context);
        List<ActionEntity> actions = db.readActionsAt(guid);
        if (actions != null && actions.size() > 0) {
            return actions.get(0);
        }

        return null;
    }

    private List<String> getGUIDs(List<MedicalDataItem> dataToDelete) {
        List<String> guids = new ArrayList<>();
        // Keeps the order of dataToDelete.
        for (MedicalDataItem item : dataToDelete) {
            guids.add(item.guid);
        }
        return guids;
    }
}
