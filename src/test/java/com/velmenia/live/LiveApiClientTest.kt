/*
 * Robolectric tests of the network client against TestServer. Each test calls apiService directly
 * and unwraps the response data with ApiResultDataMapper and blockingFirst. The tests cover a
 * successful login and the parameters the server received, a non-zero result code reaching the
 * caller as ServerException, and the token header that identifies the signed-in caller. setUp
 * clears the saved uid and token before each test, so requests start without a session.
 */
package com.velmenia.live

import app.live.ApiResultDataMapper
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SharedPrefsUtil
import com.velmenia.live.core.api.ServerException
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LiveApiClientTest {
    private val server = TestServer.server

    @Before
    fun setUp() {
        // Initialised with this test's Application before any apiService or SharedPrefsUtil call
        // below.
        AppContextProvider.init(RuntimeEnvironment.getApplication())
        // Empty uid and token, so no session carries over from an earlier test.
        SharedPrefsUtil.getInstance().putUidAndToken("", "")
    }

    /**
     * Blocks for the first emission. For a non-zero code, the mapper's ServerException is rethrown
     * by blockingFirst, which the second test depends on.
     */
    private fun login(phone: String, password: String): LoginBean =
        apiService().login(ApiParams.getInstance().requestLogin(phone, password))
            .map(ApiResultDataMapper<LoginBean>())
            .blockingFirst()

    @Test
    fun loginGoesThroughClientAndEnvelopeToTheObserver() {
        val id = server.addUser("13800000001", "86", PasswordEncoder.encode("secret1"), "Ann")

        val bean = login("13800000001", "secret1")

        assertEquals(id, bean.id)
        assertTrue(bean.token!!.isNotEmpty())
        // The server records each request by path. last picks the call this login just made.
        val sent = server.requests("login").last()
        assertEquals("13800000001", sent.param("phone"))
        assertEquals(PasswordEncoder.encode("secret1"), sent.param("password"))
        // Besides phone and password, the request built by requestLogin carries loginType 1.
        assertEquals("1", sent.param("loginType"))
    }

    @Test
    fun nonZeroCodeReachesTheObserverAsServerException() {
        server.addUser("13800000002", "86", PasswordEncoder.encode("secret2"), "Bob")

        val error = try {
            // Right phone, wrong password. If login returned normally, error would stay null and
            // the !! below would fail the test.
            login("13800000002", "wrong"); null
        } catch (e: ServerException) {
            e
        }

        // The exception carries the code the server put in its envelope.
        assertEquals(4001, error!!.code)
    }

    @Test
    fun callsCarryTheSignedInMemberSoTheServerKnowsTheCaller() {
        val id = server.addUser("13800000003", "86", PasswordEncoder.encode("secret3"), "Cy")
        val bean = login("13800000003", "secret3")
        // Saving uid and token is what attaches the session to later calls, so startInitUser
        // answers for this member.
        SharedPrefsUtil.getInstance().putUidAndToken(bean.id.toString(), bean.token)

        val init = apiService().startInitUser().map(ApiResultDataMapper()).blockingFirst()

        assertEquals(id, init.baseInfo!!.id)
        // The token travels as a request header named token.
        assertEquals(bean.token, server.requests("version/startInitUser").last().headers["token"])
        SharedPrefsUtil.getInstance().putUidAndToken("", "")
        // With the session cleared, the same call is read without the mapper, so the raw
        // envelope's errcode is checked instead of an exception being caught.
        val anonymous = apiService().startInitUser().blockingFirst()
        assertFalse(anonymous.errcode == 0)
    }
}
