/*
 * Checks that RemoteDataSource turns a server reply with a code other than 200 into
 * ResultData.Error. The error holds an IOException whose message ends with the server's text.
 */
package com.xw.callshow.supershow.repository

import callshow.server.StubServer
import com.xw.callshow.supershow.api.CXCoomonCXRetrofitClient
import com.xw.callshow.supershow.model.FeedbackBean
import com.xw.callshow.supershow.model.ResultData
import com.xw.callshow.supershow.model.UpdateRequest
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemoteDataSourceTest {

    @Before
    fun startServer() {
        CXCoomonCXRetrofitClient.serverUrl = "http://127.0.0.1:${StubServer.start(0)}/"
    }

    @After
    fun stopServer() = StubServer.stop()

    private fun assertServerError(result: ResultData<*>, message: String) {
        // The cast throws if the call succeeded, failing the test.
        val error = (result as ResultData.Error).exception
        assertTrue(error is IOException)
        // The message is also the failure text, so a mismatch shows what arrived.
        assertTrue(error.message!!, error.message!!.endsWith(message))
    }

    @Test
    fun codeOtherThan200GivesErrorWithTheServerMessage() = runBlocking {
        val source = RemoteDataSource()
        // the server stand-in answers code 400 to a blank text and to a missing version
        assertServerError(source.feedback(FeedbackBean("  ")), "反馈内容不能为空")
        assertServerError(source.getUpdateStatu(UpdateRequest(0, null)), "缺少版本号")
        // Neither rejected request left feedback stored on StubServer.
        assertTrue(StubServer.feedbackContents().isEmpty())
    }
}
