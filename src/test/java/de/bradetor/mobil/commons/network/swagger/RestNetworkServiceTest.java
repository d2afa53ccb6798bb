/*
 * Drives a ping call through a RestNetworkService subclass over a MockWebServer. Each response
 * carries a serverVersion header, and the OkHttp client has a VersionInterceptor. The test expects
 * the ApiSuccess body to echo the clientId header, which comes from the device id in the settings.
 * It also expects the interceptor to move the version manager from 1.0.0 to 2.1.0 and report
 * UPLOAD as just activated.
 */
package de.bradetor.mobil.commons.network.swagger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bradetor.mobil.commons.network.version.Version;
import de.bradetor.mobil.commons.network.version.VersionManager;
import de.bradetor.mobil.commons.network.version.VersionedCapability;
import de.bradetor.mobil.commons.utils.ApiResponse;
import de.bradetor.mobil.commons.utils.ApiSuccess;
import de.bradetor.mobil.commons.utils.CallExtensionKt;
import de.bradetor.mobil.commons.utils.InitSettings;
import de.bradetor.mobil.zeit.gears.init.AppInitSettings;
import de.bradetor.mobil.zeit.util.Settings;
import de.velvorio.ms.util.kiste.runtime.Kiste;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Header;

/** An app's REST service: its call goes through executeApiCall, the server's version header moves the version on. */
@RunWith(RobolectricTestRunner.class)
public class RestNetworkServiceTest {
	/**
	 * Both values travel as request headers; the server only reads clientId back.
	 */
	interface PingApi {
		@GET("ping")
		Call<ResponseBody> ping(@Header("clientId") String clientId, @Header("messageId") String messageId);
	}

	/**
	 * Its minimum of 2.0.0 keeps it off at the starting version 1.0.0 and turns it on at 2.1.0.
	 */
	enum Capability implements VersionedCapability {
		UPLOAD;

		@Override
		public Version getMinVersion() {
			return new Version(2, 0, 0);
		}
	}

	/**
	 * Keeps the current version in a field and records the list passed with the last change, so
	 * the test can check both.
	 */
	static class Versions extends VersionManager<Capability> {
		Version current = new Version(1, 0, 0);
		List<? extends Capability> activated;

		Versions() {
			super(Capability.values());
		}

		@Override public Version getCurrentVersion() { return current; }

		@Override public void setCurrentVersion(Version version) { current = version; }

		@Override public void onVersionChanged(Version oldVersion, Version newVersion, List<? extends Capability> justActivated) {
			activated = justActivated;
		}
	}

	static class PingService extends RestNetworkService<PingApi> {
		PingService(PingApi api, InitSettings settings) {
			super(api, settings);
		}

		ApiResponse<ResponseBody> ping() {
			// The headers come from the service's own getters. executeApiCall runs the call and
			// returns an ApiResponse, which the test casts to ApiSuccess.
			return CallExtensionKt.executeApiCall(getApi().ping(getClientId(), getMessageId()), null);
		}
	}

	@Test
	public void callIsAnsweredAndServerVersionRead() throws Exception {
		// Kiste is initialized with the Robolectric application before any settings are built.
		Kiste.init(RuntimeEnvironment.getApplication());
		Settings settings = new Settings();
		settings.setDeviceId("geraet-1");
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// Every request gets the same answer: version header 2.1.0 and a body echoing the
				// clientId header, so the body shows which client id was sent.
				return new MockResponse().setHeader("serverVersion", "2.1.0").setBody("pong " + request.getHeader("clientId"));
			}
		});
		Versions versions = new Versions();
		// The interceptor is given the version manager and sits on every call of this client,
		// which is how the header reaches versions.
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new VersionInterceptor(versions)).build();
		PingApi api = new Retrofit.Builder().baseUrl(server.url("/")).client(client).build().create(PingApi.class);

		ApiResponse<ResponseBody> response = new PingService(api, new AppInitSettings(settings)).ping();
		// Retrofit buffers a ResponseBody return value unless the method is @Streaming, so the
		// body can still be read after shutdown.
		server.shutdown();

		assertEquals("pong geraet-1", ((ApiSuccess<ResponseBody>) response).getBody().string());
		assertEquals("2.1.0", versions.current.toString());
		// Going from 1.0.0 to 2.1.0 crosses only UPLOAD's minimum of 2.0.0, so it is the single
		// capability just activated.
		assertEquals(Collections.singletonList(Capability.UPLOAD), versions.activated);
		assertTrue(Capability.UPLOAD.isSupported());
	}
}
