package app.opds.task;

import android.os.AsyncTask;

import com.gartetor.bookstore.document.BookInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import app.async.TaskCallback;
import app.opds.model.Section;
import app.util2.HttpUtils2;

/**
 * Loads the bookstore's hot books off the main thread. Each section is handed to the callback as
 * progress as soon as it is read; the result is the number of sections, or null when the list
 * could not be loaded.
 */
public class BooksLoadTask extends AsyncTask<Void, Section, Integer> {

    // path inferred: the bookstore's hot book sections.
    public static final String HOT_BOOKS_URL = "https://apps.bookshelf.example/apis/app/getHotBooks.jspx";

    private final TaskCallback callback;

    public BooksLoadTask(TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String body = HttpUtils2.get(HOT_BOOKS_URL);
        if (body == null) {
            return null;
        }
        try {
            JSONArray sections = new JSONObject(body).optJSONArray("sections");
            if (sections == null) {
                return 0;
            }
            int count = 0;
            for (int i = 0; i < sections.length() && !isCancelled(); i++) {
                JSONObject item = sections.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Section section = new Section();
                section.title = item.optString("title");
                section.iconUrl = item.optString("iconUrl", null);
                section.moreUrl = item.optString("moreUrl", null);
                JSONArray books = item.optJSONArray("books");
                for (int j = 0; books != null && j < books.length(); j++) {
                    JSONObject bookJson = books.optJSONObject(j);
                    if (bookJson == null) {
                        continue;
                    }
                    BookInfo book = new BookInfo();
                    book.id = bookJson.optString("id", null);
                    book.title = bookJson.optString("title", null);
                    book.author = bookJson.optString("author", null);
                    book.bookCover = bookJson.optString("cover", null);
                    book.detailUrl = bookJson.optString("detailUrl", null);
                    section.books.add(book);
                }
                publishProgress(section);
                count++;
            }
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(Section... values) {
        if (callback != null && values.length > 0) {
            callback.onUpdateProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
