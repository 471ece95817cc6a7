/*
 * Builds one entry point over the storage REST API and hands each operation to an accessor for the
 * matching resource. The constructor builds two RestTemplates with the same timeouts and error
 * handler. The plain one is used only by the session accessor. The other carries an authentication
 * interceptor bound to that session accessor, and the volume, snapshot, version, user and array
 * accessors share it. Each delete first sends an offline call and then the delete call. The login
 * role is found by reading the session and then looking up its user by name.
 */
package com.company.product.lib.nimble.api.accessor;

import com.company.product.lib.nimble.dto.CloneVolumeCommand;
import com.company.product.lib.nimble.dto.CreateSnapshotCommand;
import com.company.product.lib.nimble.dto.HpeNimbleApiArrayDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiSnapshotDto;
import com.company.product.lib.nimble.dto.HpeNimbleApiVolumeDto;
import com.company.product.lib.nimble.dto.HpeNimbleOsVersionDto;
import com.company.product.lib.nimble.dto.HpeNimbleServerDto;
import com.company.product.lib.nimble.dto.HpeNimbleSessionDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserDto;
import com.company.product.lib.nimble.dto.HpeNimbleUserResponseDto;
import com.company.product.lib.nimble.error.handler.HpeNimbleApiException;
import com.company.product.lib.nimble.error.handler.RestTemplateResponseErrorHandler;
import com.company.product.lib.nimble.security.AuthenticationInterceptor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import lombok.NonNull;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Nimble API Accessor to make http calls (via RestTemplate) to Nimble API
 */
public class NimbleApiAccessor {

    /**
     * Read timeout in milliseconds: 1000 * 60 * 5 = 300000, applied by every initRestTemplate
     * call.
     */
    public static final int CONNECTION_READ_TIMEOUT = 1000 * 60 * 5; // 5 mins
    /**
     * Connect timeout in milliseconds: 1000 * 60 * 2 = 120000.
     */
    public static final int CONNECTION_CONNECT_TIMEOUT = 1000 * 60 * 2; // 2 mins

    private final VolumeApiAccessor volumeApiAccessor;
    private final SnapshotApiAccessor snapshotApiAccessor;
    private final NimbleOsVersionApiAccessor versionApiAccessor;
    private final SessionApiAccessor sessionApiAccessor;

    private final UserApiAccessor userApiAccessor;
    private final ArrayApiAccessor arrayApiAccessor;

    /**
     * Kept only for toString; each accessor already received the same server settings in the
     * constructor.
     */
    private final HpeNimbleServerDto serverDto;

    public NimbleApiAccessor(@NonNull HpeNimbleServerDto serverDto, @NonNull HpeNimbleUserDto userDto,
                             @NonNull ObjectMapper objectMapper) {

        RestTemplate restTemplate = initRestTemplate();
        restTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());

        // This must be assigned before createAuthenticationRestTemplate runs, because that method
        // reads this.sessionApiAccessor to build its interceptor; the session accessor itself uses
        // the template without the interceptor.
        this.sessionApiAccessor = new SessionApiAccessor(restTemplate, serverDto, userDto, objectMapper);

        // Built by a second initRestTemplate call, so it has its own request factory and HTTP
        // client, separate from the session template.
        RestTemplate authRestTemplate = createAuthenticationRestTemplate();

        this.volumeApiAccessor = new VolumeApiAccessor(authRestTemplate, serverDto, objectMapper);
        this.snapshotApiAccessor = new SnapshotApiAccessor(authRestTemplate, serverDto, objectMapper);
        this.versionApiAccessor = new NimbleOsVersionApiAccessor(authRestTemplate, serverDto);
        this.userApiAccessor = new UserApiAccessor(authRestTemplate, serverDto);
        this.arrayApiAccessor = new ArrayApiAccessor(authRestTemplate, serverDto);

        this.serverDto = serverDto;
    }

    /**
     * Creates a RestTemplate over an Apache HttpClient request factory with the connect and read
     * timeouts above; each call yields a new factory and client.
     */
    private RestTemplate initRestTemplate() {
        HttpComponentsClientHttpRequestFactory httpRequestFactory = new HttpComponentsClientHttpRequestFactory();
        CloseableHttpClient httpClient = initCustomHttpClient();
        // When initCustomHttpClient returns null, the factory keeps its own default client and
        // only the timeouts below are applied.
        if (httpClient != null) {
            httpRequestFactory.setHttpClient(httpClient);
        }
        httpRequestFactory.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
        httpRequestFactory.setReadTimeout(CONNECTION_READ_TIMEOUT);

        return new RestTemplate(httpRequestFactory);
    }

    private CloseableHttpClient initCustomHttpClient() {
        CloseableHttpClient httpClient = null;
        try {
            TrustStrategy acceptingTrustStrategy = (x509Certificates, s) -> true;
            SSLContext sslContext = SSLContexts.custom().loadTrustMaterial(null, acceptingTrustStrategy).build();

            SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext, new NoopHostnameVerifier());

            httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // The failure is printed and swallowed, so the caller sees a null client instead of an
            // exception.
            e.printStackTrace();
        }
        return httpClient;
    }

    /**
     * Returns a fresh RestTemplate that has the same error handler as the plain template and an
     * AuthenticationInterceptor bound to the session accessor at the end of its interceptor list.
     */
    private RestTemplate createAuthenticationRestTemplate() {
        AuthenticationInterceptor authenticationInterceptor = new AuthenticationInterceptor(this.sessionApiAccessor);

        RestTemplate authenticationRestTemplate = initRestTemplate();

        List<ClientHttpRequestInterceptor> interceptors = authenticationRestTemplate.getInterceptors();
        // A null or empty interceptor list is replaced with a new ArrayList, so the add below has
        // a list to append to.
        if (CollectionUtils.isEmpty(interceptors)) {
            interceptors = new ArrayList<>();
        }

        interceptors.add(authenticationInterceptor);
        // Setting the list back registers it on the template, so requests made through this
        // template pass through the interceptor.
        authenticationRestTemplate.setInterceptors(interceptors);
        authenticationRestTemplate.setErrorHandler(new RestTemplateResponseErrorHandler());

        return authenticationRestTemplate;
    }

    public List<HpeNimbleApiVolumeDto> getVolumes() throws HpeNimbleApiException {
        return this.volumeApiAccessor.getVolumes();
    }

    /**
     * Returns the role of the user logged in with the current session.
     *
     * @return optional user role
     */
    public Optional<String> getLoginUserRole() {
        // Without a session there is no username to look up, so the result is empty and the user
        // API is not called.
        Optional<HpeNimbleSessionDto> sessionOptional = getSession();
        if (!sessionOptional.isPresent()) {
            return Optional.empty();
        }
        HpeNimbleSessionDto sessionDto = sessionOptional.get();
        // The role comes from the user record whose name matches the session's username; if that
        // lookup finds nothing, the map below also yields empty.
        Optional<HpeNimbleUserResponseDto> userResponseDtoOptional = this.userApiAccessor.getUserByName(sessionDto.getUsername());
        return userResponseDtoOptional.map(HpeNimbleUserResponseDto::getRole);
    }

    public Optional<HpeNimbleSessionDto> getSession() {
        return this.sessionApiAccessor.getSession();
    }

    public Optional<HpeNimbleApiVolumeDto> getVolume(String volumeId) {
        return volumeApiAccessor.getVolume(volumeId);
    }

    public Optional<HpeNimbleApiSnapshotDto> getSnapshot(String snapshotId) {
        return snapshotApiAccessor.getSnapshot(snapshotId);
    }

    public HpeNimbleApiVolumeDto cloneVolume(CloneVolumeCommand command) {
        return volumeApiAccessor.cloneVolume(command);
    }

    /**
     * The volume is taken offline before it is deleted; the delete is sent only if the offline
     * call returns without throwing.
     */
    public void deleteVolume(String volumeId) {
        volumeApiAccessor.offlineVolume(volumeId);
        volumeApiAccessor.deleteVolume(volumeId);
    }

    public List<HpeNimbleApiSnapshotDto> getSnapshots(String volumeId) {
        return snapshotApiAccessor.getSnapshots(volumeId);
    }

    public HpeNimbleApiSnapshotDto createSnapshotFromVolume(CreateSnapshotCommand command) {
        return snapshotApiAccessor.createSnapshotFromVolume(command);
    }

    /**
     * Same two steps as deleteVolume: offline first, then delete, and the delete is skipped if the
     * offline call throws.
     */
    public void deleteSnapshot(String snapshotId) {
        snapshotApiAccessor.offlineSnapshot(snapshotId);
        snapshotApiAccessor.deleteSnapshot(snapshotId);
    }

    public HpeNimbleOsVersionDto getVersion() {
        return versionApiAccessor.getVersion();
    }

    public List<HpeNimbleApiArrayDto> getArrays() {
        return arrayApiAccessor.getArrays();
    }

    public Optional<HpeNimbleApiArrayDto> getArray(String arrayId) {
        return arrayApiAccessor.getArray(arrayId);
    }

    @Override
    public String toString() {
        // Shows only the server settings, not the user details or the accessors.
        return "NimbleApiAccessor(serverDto=" + this.serverDto + ")";
    }
}
