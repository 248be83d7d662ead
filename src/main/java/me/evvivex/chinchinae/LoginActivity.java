/*
 * Sends the typed e-mail and password to the server's login endpoint. When the trimmed answer is
 * an id other than "0", it stores that id in MainActivity.userId and closes the screen. Empty
 * fields stop the request before it is sent. An unsuccessful response, an answer of "0" and a body
 * that cannot be read all end in the same refused toast.
 */
package me.evvivex.chinchinae;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Signs the customer in with e-mail and password; the server answers the user's id, or "0".
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        // This screen builds its own Retrofit client on the shared base address. The login call
        // returns a raw body, which is read below as text, so the Gson converter serves only the
        // other endpoints.
        final ZWZService service = new Retrofit.Builder().baseUrl(MainActivity.baseUrl).addConverterFactory(GsonConverterFactory.create()).build().create(ZWZService.class);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (email.getText().toString().isEmpty() || password.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), R.string.login_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                service.login(email.getText().toString(), password.getText().toString()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // A non-2xx response is handled like the server's refusal answer "0",
                            // so both reach onFailure.
                            String id = response.isSuccessful() ? response.body().string().trim() : "0";
                            if (id.equals("0")) {
                                onFailure(call, new Throwable());
                            } else {
                                // Once this is set, the favorites button on the main screen loads
                                // this user's favorites instead of opening login again.
                                MainActivity.userId = Integer.valueOf(id);
                                finish();
                            }
                        } catch (IOException e) {
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Toast.makeText(getApplicationContext(), R.string.login_refused, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
