// Stand-in for okhttp3's RealCall under its short name: hands on to the real okhttp3 call.
package f;

import java.io.IOException;

import okhttp3.Call;

public final class v implements d_2 {
    public final Call a;
    public final w c;

    v(Call call, w request) {
        this.a = call;
        this.c = request;
    }

    @Override
    public y b() throws IOException {
        return new y(a.execute());
    }

    @Override
    public void cancel() {
        a.cancel();
    }
}
