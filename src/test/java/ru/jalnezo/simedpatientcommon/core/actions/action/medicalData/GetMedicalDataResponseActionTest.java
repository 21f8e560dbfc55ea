/*
 * Runs GetMedicalDataResponseAction on a response JSON against a ClinicServer that holds document
 * contents. The tests check the stored document rows and files, the posted notification, the
 * stored action, the update broadcasts and which documents are removed from the server. setUp
 * stores one patient and one outgoing action for reception record "record-1" and counts
 * NecessityUpdateReceptionDocuments broadcasts. Each item's hash is the Base64 MD5 of the content
 * passed, so a served file matches its item only when both contents agree.
 */
package ru.jalnezo.simedpatientcommon.core.actions.action.medicalData;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import clinicserver.ClinicServer;
import ru.jalnezo.simedpatientcommon.core.actions.models.BaseActionRequestModel;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientActionType;
import ru.jalnezo.simedpatientcommon.core.actions.models.PatientSimpleActionType;
import ru.jalnezo.simedpatientcommon.core.database.ActionsDBHelper;
import ru.jalnezo.simedpatientcommon.core.database.DBHelper;
import ru.jalnezo.simedpatientcommon.core.database.ReceptionRecordDocumentsDBHelper;
import ru.jalnezo.simedpatientcommon.core.entities.ActionEntity;
import ru.jalnezo.simedpatientcommon.core.entities.reception.ReceptionDocumentEntity;
import ru.jalnezo.simedpatientcommon.core.repository.WorkerRepositoryTest;
import ru.jalnezo.simedpatientcommon.start.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class GetMedicalDataResponseActionTest {
    private Context context;
    private ClinicServer server;
    /**
     * Counted by the receiver registered in setUp; JUnit makes a new test instance for each test,
     * so the count starts at 0 every time.
     */
    private int broadcasts;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = ClinicServer.start();
        DBHelper db = new DBHelper(context);
        db.getWritableDatabase().execSQL("INSERT INTO clinic_patients (id, name) VALUES (7, 'Смирнова Анна')");
        // Stored with source "Out", not processed, under GUID "action-1" and reception "record-1",
        // which are the values that run passes to the action.
        new ActionsDBHelper(db).writeAction(new ActionEntity(0, 7, PatientActionType.get_medical_data_response, PatientSimpleActionType.custom_action, "action-1", "", "", "Out", false, "record-1"));
        NecessityUpdateReceptionDocuments receiver = new NecessityUpdateReceptionDocuments();
        receiver.setListener(() -> broadcasts++);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts sent from inside the app.
        context.registerReceiver(receiver, new IntentFilter(NecessityUpdateReceptionDocuments.RECEPTION_RECORD_DOCUMENTS_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
    }

    static String hash(String content) throws Exception {
        // The content's UTF-8 bytes give a 16-byte MD5 digest, which Base64 turns into a
        // 24-character string, the form an item's hash field carries.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(content.getBytes(UTF_8)));
    }

    static String item(String guid, String fileName, String content) throws Exception {
        // Builds one item by string concatenation without escaping, so the arguments must contain
        // no quotes.
        return "{\"name\":\"Выписка\",\"fileName\":\"" + fileName + "\",\"hash\":\"" + hash(content) + "\",\"guid\":\"" + guid + "\"}";
    }

    private void serve(String guid, String content) {
        // The server keeps each document's bytes as Base64 text under its GUID.
        server.documents.put(guid, Base64.getEncoder().encodeToString(content.getBytes(UTF_8)));
    }

    private void storeDocument(String guid, String fileName, String content) throws Exception {
        // The file sits directly in the files directory, not under documents/<guid>, and acts as a
        // copy saved earlier.
        File file = new File(context.getFilesDir(), fileName);
        Files.write(file.toPath(), content.getBytes(UTF_8));
        // data is left null; only documentPath points at the content.
        ReceptionDocumentEntity document = new ReceptionDocumentEntity("record-1", guid, "Выписка", fileName, hash(content), null);
        document.documentPath = file.getPath();
        new ReceptionRecordDocumentsDBHelper(context).writeDocument(document);
    }

    private List<ReceptionDocumentEntity> run(String response) {
        BaseActionRequestModel request = new BaseActionRequestModel();
        request.medorgId = 1;
        request.barcode = "2000000000015";
        request.phone = "79000000000";
        // run is called on the test thread. Idling the main looper afterwards delivers anything
        // posted there, such as broadcasts, before the database is read.
        new GetMedicalDataResponseAction(context, response, "action-1", request).run();
        shadowOf(Looper.getMainLooper()).idle();
        return new ReceptionRecordDocumentsDBHelper(context).readAllDocumentsAtReceptionRecordGUID("record-1");
    }

    private static String read(ReceptionDocumentEntity document) throws Exception {
        return new String(Files.readAllBytes(Paths.get(document.documentPath)), UTF_8);
    }

    private Notification shown(int notificationId) {
        // Looks up a posted notification by id through Robolectric's shadow; returns null when
        // none was posted.
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(notificationId);
    }

    @Test
    public void newDocumentIsSavedAndHeldOneDeletedOnServer() throws Exception {
        // Both documents are served, but only the first one is already stored locally, with
        // matching content and hash.
        serve("doc-held", "Осмотр");
        serve("doc-new", "Анализ крови");
        storeDocument("doc-held", "osmotr.pdf", "Осмотр");
        // The response lists both documents, the stored one first.
        List<ReceptionDocumentEntity> documents = run("{\"guid\":\"record-1\",\"success\":true,\"items\":[" + item("doc-held", "osmotr.pdf", "Осмотр") + "," + item("doc-new", "analiz.pdf", "Анализ крови") + "]}");
        // The stored row stays and one new row is added, giving two.
        assertEquals(2, documents.size());
        // The new document's file holds the served content.
        assertEquals("Анализ крови", read(documents.get(1)));
        assertEquals("Получены медицинские данные", shown(1).extras.getString(Notification.EXTRA_TITLE));
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), shadowOf(shown(1).contentIntent).getSavedIntent().getComponent().getClassName());
        // The single action "action-1" now has source "In", and its data mentions the new
        // document.
        List<ActionEntity> actions = new ActionsDBHelper(context).readActionsAt("action-1");
        assertEquals(1, actions.size());
        assertEquals("In", actions.get(0).source);
        assertTrue(actions.get(0).data.contains("doc-new"));
        // The run sent two update broadcasts.
        assertEquals(2, broadcasts);
        // The server removal happens asynchronously, so it is polled; the new document stays on
        // the server.
        WorkerRepositoryTest.waitFor(() -> !server.documents.containsKey("doc-held"));
        assertTrue(server.documents.containsKey("doc-new"));
    }

    @Test
    public void nameMatchIsReplacedAndWrongHashKeepsNoFile() throws Exception {
        // Locally, only version 1 is stored, under another GUID but with the same file name as the
        // served version 2.
        serve("doc-v2", "Выписка, версия 2");
        serve("doc-bad", "Повреждённый файл");
        storeDocument("doc-v1", "vypiska.pdf", "Выписка, версия 1");
        // The second item's hash is taken from other text than the server holds for that GUID, so
        // its content does not match.
        List<ReceptionDocumentEntity> documents = run("{\"guid\":\"record-1\",\"success\":true,\"items\":[" + item("doc-v2", "vypiska.pdf", "Выписка, версия 2") + "," + item("doc-bad", "bad.pdf", "Другой файл") + "]}");
        assertEquals(2, documents.size());
        // The row with the same name now carries doc-v2 at index 0 and the new content.
        assertEquals("doc-v2", documents.get(0).documentGUID);
        assertEquals("Выписка, версия 2", read(documents.get(0)));
        // The mismatched document gets a row but no saved file.
        assertNull(documents.get(1).documentPath);
        // No notification is posted under id 2.
        assertNull(shown(2));
    }

    @Test
    public void failedResponseDeletesActionAndNotifies() {
        // A failure response carries an error text and no items.
        run("{\"guid\":\"record-1\",\"success\":false,\"error\":\"Нет данных\"}");
        // The action is deleted rather than marked as handled.
        assertTrue(new ActionsDBHelper(context).readActionsAt("action-1").isEmpty());
        // The notification text is a fixed prefix followed by the server's error.
        assertEquals("Не удалось загрузить выписку. Нет данных", shown(1).extras.getString(Notification.EXTRA_TEXT));
        // Only one broadcast is sent in the failure case.
        assertEquals(1, broadcasts);
    }
}
