/*
 * Drives a FeliCa card over Android's NfcF tech. open connects and requests the card's IDm,
 * readWithoutEncryption builds read frames, and every frame goes through transceive, which retries
 * and feeds a background keep-alive. On first use transceive starts a KeepAliveTask thread, hands
 * it the IDm that requestIdm stored in lastFrame, and stamps lastActivity so the thread only pings
 * an idle link. The card and the thread share lastFrame, lastActivity, keepAlive and stopped.
 * close sets stopped and then closes the tech.
 */
package app.nfc

import android.nfc.Tag
import android.os.Build
import app.charge.FelicaError
import app.charge.ResultState
import app.util.BinaryCodec
import app.util.TransactionState
import felica.model.CardDetails
import felica.model.FelicaCommand
import java.io.Closeable
import java.io.IOException
import java.lang.reflect.Method

class NfcFCard @Throws(IOException::class) constructor(tag: Tag?) : FelicaProvider, Closeable {

    /**
     * Built from the tag. A null tag fails with IllegalArgumentException, and NfcFConnection
     * throws IOException when the tag has no NfcF tech.
     */
    val connection: NfcFConnection = NfcFConnection(requireNotNull(tag) { "Tag cannot be null." })
    /**
     * Null until the first transceive. The task sets it back to null when its loop ends, so the
     * next call starts a new thread.
     */
    var keepAlive: KeepAliveTask? = null
    /**
     * Holds the 8-byte IDm from the last successful requestIdm, and transceive copies it into the
     * keep-alive frame.
     */
    var lastFrame: ByteArray? = null
    /**
     * Counts extra attempts after the first, so the default 5 allows up to 6 tries. Zero or a
     * negative value still tries once, because the loop is a do-while.
     */
    @JvmField var maxRetries = 5

    override fun open(): TransactionState {
        return openInternal()
    }

    override fun transceive(frame: ByteArray): ByteArray {
        if(!connection.isConnected()) {
            try {
                connection.nfc.connect()
            } catch(ex: Exception) {
                throw connection.wrapException(ex)
            }
        }

        // Every pass that does not return sets lastEx, so it is non-null when the loop exits.
        var lastEx: IOException? = null
        var i = 0
        do {
            try {
                var task = keepAlive
                if(task == null) {
                    task = KeepAliveTask()
                    keepAlive = task

                    val thread = Thread(task)
                    thread.priority = Thread.MAX_PRIORITY
                    thread.start()
                }

                // The IDm is copied only once per task. frameSent stays false while lastFrame is
                // null, so a task started before requestIdm picks the IDm up on a later call.
                task.let {
                    val idm = lastFrame
                    if(null != idm && !it.frameSent) {
                        System.arraycopy(idm, 0, it.keepAliveFrame, 2, idm.size)
                        it.frameSent = true
                    }
                    // Marks real traffic, so the keep-alive loop skips its ping for the next 50
                    // ms.
                    it.lastActivity = System.currentTimeMillis()
                }

                // Throws if the tag is no longer reachable.
                connection.isConnected()
            } catch(ex: IOException) {
                // A failed reachability check skips the transceive for this pass, and continue
                // still runs the retry condition.
                lastEx = ex
                continue
            }

            try {
                return connection.nfc.transceive(frame)
            } catch(ex: Exception) {
                lastEx = connection.wrapException(ex)
            }
        } while(++i <= maxRetries)

        throw lastEx!!
    }

    override fun close() {
        keepAlive?.stopped = true
        try {
            connection.nfc.close()
        } catch(ex: Exception) {
            connection.wrapException(ex)
        }
    }

    // Read Without Encryption (0x06): length, command code, IDm, one service, then one two-byte block list element per block.
    fun readWithoutEncryption(serviceCode: Int, blockCount: Int, idm: ByteArray): ByteArray {
        // For example, 3 blocks give 3 * 2 + 14 = 20 bytes. The idm argument must hold at least 8
        // bytes.
        val length = blockCount * 2 + 14
        val command = ByteArray(length)
        command[0] = length.toByte()
        command[1] = 6
        System.arraycopy(idm, 0, command, 2, 8)
        command[10] = 1
        // The service code is written low byte first, so 0x1234 becomes 0x34 followed by 0x12.
        command[11] = (serviceCode and 0xff).toByte()
        command[12] = (serviceCode shr 8 and 0xff).toByte()
        command[13] = blockCount.toByte()
        for(block in 0 until blockCount) {
            val offset = block * 2
            // Elements address blocks 0 to blockCount - 1 in order, starting at offset 14.
            command[offset + 14] = 0x80.toByte()
            command[offset + 15] = (block and 0xff).toByte()
        }
        return transceive(command)
    }

    override fun setTimeout(timeout: Int) {
        try {
            connection.nfc.timeout = timeout
        } catch(ex: Exception) {
            throw connection.wrapException(ex)
        }
    }

    /**
     * Connects if needed, then requests the IDm. On success it returns a new state at OPEN, which
     * does not carry the card details that requestIdm stored. Otherwise it returns requestIdm's
     * error unchanged, and an IOException from connecting becomes a tag-lost error.
     */
    private fun openInternal(): TransactionState {
        var tx: TransactionState? = null
        val action = FelicaCommand.OPEN
        try {
            val deviceInfo = CardDetails()

            if(!connection.isConnected()) {
                try {
                    connection.nfc.connect()
                } catch(ex: Exception) {
                    throw connection.wrapException(ex)
                }
            }

            val result = requestIdm(deviceInfo)
            if (ResultState.SUCCESS == result.state) {
                tx = TransactionState().also {
                    it.state = ResultState.SUCCESS
                    it.position = action
                }
            }

            return tx ?: result
        } catch (e: IOException) {
            val error = NfcFCardException(e)
            return TransactionState().also {
                it.state = ResultState.ERROR
                it.position = action
                it.reference = error.message
                it.additionalInfo = FelicaError.NFC_TAG_LOST
            }
        }
    }

    /**
     * Sends a fixed request frame and accepts any reply of 10 bytes or more, taking bytes 2 to 9
     * as the IDm. A shorter reply gives an unsupported-operation error, and an IOException left
     * after all retries gives tag-lost.
     */
    fun requestIdm(deviceInfo: CardDetails): TransactionState {
        val action = FelicaCommand.GET_IDM
        try {
            val results = transceive(byteArrayOf(6, 0, -2, 0, 1, 0))
            if (results == null || results.size < 10) {
                return TransactionState().also {
                    it.state = ResultState.ERROR
                    it.additionalInfo = FelicaError.ERR_UNSUPPORTED_OPERATION
                    it.reference = NfcFCardException("Cannot connect to the card.").message
                    it.position = action
                }
            }

            val idm = ByteArray(8)
            // This is assigned before the copy fills it, but it is the same array, so lastFrame
            // ends up holding the IDm bytes.
            lastFrame = idm
            System.arraycopy(results, 2, idm, 0, idm.size)
            deviceInfo.issuerId = idm.toHexString()
            val tx = TransactionState()
            tx.state = ResultState.SUCCESS
            tx.position = action
            tx.location = deviceInfo

            return tx
        } catch (e: IOException) {
            val error = NfcFCardException(e)
            return TransactionState().also {
                it.state = ResultState.ERROR
                it.position = action
                it.reference = error.message
                it.additionalInfo = FelicaError.NFC_TAG_LOST
            }
        }
    }

    private fun ByteArray.toHexString(): String {
        return BinaryCodec.toHexString(this)
    }

    /**
     * Runs on its own thread and keeps the card awake by pinging after 50 ms without traffic. It
     * pings either through a reflective service connect or by sending keepAliveFrame.
     */
    inner class KeepAliveTask() : Runnable {

        var serviceHandle = 0
        var tagService: Any? = null
        var connectMethod: Method? = null
        var frameSent = false
        var lastActivity = -1L
        /**
         * Set by close from the caller's thread. It is volatile so the loop sees the change.
         */
        @Volatile var stopped = false
        /**
         * transceive overwrites bytes 2 to 9 with the IDm.
         */
        val keepAliveFrame = byteArrayOf(10, 4, 0, 0, 0, 0, 0, 0, 0, 0)

        init {
            var connect: Method? = null
            // Below Android P the tag service's connect method is looked up by reflection. Any
            // failure leaves connectMethod null, and the task falls back to keepAliveFrame.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                try {
                    val tag = try {
                        connection.nfc.tag
                    } catch (ex: Exception) {
                        throw connection.wrapException(ex)
                    }
                    serviceHandle = tag.javaClass.getMethod("getServiceHandle").invoke(tag) as Int
                    tagService = tag.javaClass.getMethod("getTagService").invoke(tag)
                    connect = tagService!!.javaClass.getMethod(
                        "connect",
                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                    )
                } catch (ex: Exception) {
                }
            }

            connectMethod = connect
        }

        override fun run() {
            var dt: Int
            var time = System.currentTimeMillis()
            var seenActivity = lastActivity
            var errCount = 0
            var delay = 25
            while(true) {
                if(stopped) {
                    break
                }
                // Five IOExceptions in a row end the loop, and any successful ping resets the
                // count.
                if (errCount >= 5) {
                    break
                }

                // lastActivity starts at -1, so the first check always pings.
                if(System.currentTimeMillis() - lastActivity >= 50) {
                    try {
                        when {
                            null != connectMethod -> {
                                connectMethod!!.invoke(tagService, serviceHandle, 42)
                                errCount = 0
                                seenActivity = lastActivity
                            }
                            else -> {
                                // This transceive also refreshes lastActivity, like any other
                                // caller's traffic.
                                transceive(keepAliveFrame)
                                errCount = 0
                                seenActivity = lastActivity
                            }
                        }
                    } catch (ex: IOException) {
                        ++errCount
                    } catch (ex: Exception) {
                        // Method.invoke wraps the service's own exceptions in
                        // InvocationTargetException. Reflective failures therefore land here
                        // rather than in the IOException branch, and they switch the task to
                        // keepAliveFrame for good.
                        connectMethod = null
                    }
                }

                if(delay > 1) {
                    try {
                        Thread.sleep(delay.toLong())
                    } catch (ex: InterruptedException) {
                    }

                    val current = lastActivity
                    if(seenActivity == current) {
                        // No traffic since the last pass: adapt the sleep towards a 25 ms period.
                        dt = (System.currentTimeMillis() - time).toInt()
                        time = System.currentTimeMillis()
                        // For example, a delay of 25 and a measured dt of 30 give an overshoot of
                        // 5, so the delay becomes (25 + max(1, 20)) / 2 = 22.
                        delay = (delay + Math.max(1, 25 - (dt - delay))) / 2
                    }
                    // Remembers the activity stamp seen on this pass, so the next pass adapts only
                    // if no traffic came in between.
                    seenActivity = current
                }
            }

            // Lets the next transceive start a fresh task. That task copies lastFrame again.
            keepAlive = null
            lastActivity = -1L
        }
    }
}
