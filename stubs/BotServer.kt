// Stand-in for the app's bot server, which can't be had here. Written from the app's own
// requests (auth/*.kt, FetchGroupMessagesCoroutine.kt, SendGroupMessageOnClick.kt); it keeps
// everything in memory and is meant for tests and local runs only.
package com.mivenia.famchat.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import org.json.JSONArray
import org.json.JSONObject

/**
 * Answers the app's HTTP calls on a loopback socket at an ephemeral port, and start returns the
 * base URL to point the client at. Each request is routed by path and method under the instance
 * lock, and any exception while routing comes back as a 400 JSON error. Replies carry a success
 * flag, and every fixed-length body is sent as UTF-8 JSON. Tests can call lastCode to read the
 * most recent six-digit code issued for a phone, and verify to make that user report verified as
 * 1.
 */
class BotServer {
    private class User(val phone: String, var username: String, var displayName: String) {
        var about = "Hey there! I am using Mivenia FamChat"
        var banned = false
    }
    private class Member(val phone: String, val displayName: String, val isAdmin: Boolean)
    private class Message(val fromPhone: String, val fromName: String, val text: String)
    private class Group(val id: String, val name: String, val description: String, val inviteCode: String, val createdBy: String) {
        val members = mutableListOf<Member>()
        val messages = mutableListOf<Message>()
    }
    private class Reply(val status: Int, val body: JSONObject)

    private val random = SecureRandom()
    private val pendingCodes = HashMap<String, String>()
    private val issuedCodes = HashMap<String, String>()
    private val verifiedPhones = HashSet<String>()
    private val users = LinkedHashMap<String, User>()
    private val groups = LinkedHashMap<String, Group>()
    private var nextGroupId = 1
    private var server: HttpServer? = null

    fun start(): String {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        s.createContext("/bot") { ex -> handle(ex) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}/bot"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized fun lastCode(phone: String): String? = issuedCodes[phone]

    @Synchronized fun verify(phone: String) { verifiedPhones.add(phone) }

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(this) { route(ex) }
        } catch (e: Exception) {
            fail(400, "Bad request")
        }
        val bytes = reply.body.toString().toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(reply.status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
        ex.close()
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        if (path != "/bot" && !path.startsWith("/bot/")) return fail(404, "Not found")
        val p = path.removePrefix("/bot").trim('/').split('/')
        if (p.size < 2 || p[0] != "api") return fail(404, "Not found")
        val method = ex.requestMethod.uppercase()
        if (method == "GET") return when {
            p.size == 3 && p[1] == "user" -> getUser(p[2])
            p.size == 2 && p[1] == "search" -> search(ex.requestURI.rawQuery)
            p.size == 4 && p[1] == "groups" && p[2] == "user" -> userGroups(p[3])
            p.size == 4 && p[1] == "groups" && p[2] == "invite" -> byInvite(p[3])
            p.size == 4 && p[1] == "groups" && p[3] == "messages" -> getMessages(p[2])
            else -> fail(404, "Not found")
        }
        if (method != "POST") return fail(404, "Not found")
        val text = ex.requestBody.use { it.readBytes() }.toString(Charsets.UTF_8)
        val b = if (text.isBlank()) JSONObject() else JSONObject(text)
        return when {
            p.size == 2 && p[1] == "send-otp" -> sendOtp(b)
            p.size == 2 && p[1] == "verify-otp" -> verifyOtp(b)
            p.size == 2 && p[1] == "register" -> register(b)
            p.size == 3 && p[1] == "groups" && p[2] == "create" -> createGroup(b)
            p.size == 3 && p[1] == "groups" && p[2] == "join" -> joinGroup(b)
            p.size == 4 && p[1] == "groups" && p[3] == "members" -> addMember(p[2], b)
            p.size == 4 && p[1] == "groups" && p[3] == "messages" -> postMessage(p[2], b)
            else -> fail(404, "Not found")
        }
    }

    private fun sendOtp(b: JSONObject): Reply {
        val phone = b.optString("phone").trim()
        if (phone.isEmpty()) return fail(400, "Phone required")
        val code = (0 until 6).map { random.nextInt(10) }.joinToString("")
        pendingCodes[phone] = code
        issuedCodes[phone] = code
        println("OTP for $phone: $code")
        return ok()
    }

    private fun verifyOtp(b: JSONObject): Reply {
        val phone = b.optString("phone").trim()
        val code = b.optString("code").trim()
        if (code.isEmpty() || pendingCodes[phone] != code) return fail(400, "Invalid code")
        pendingCodes.remove(phone)
        return ok()
    }

    private fun register(b: JSONObject): Reply {
        val phone = b.optString("phone").trim()
        val username = b.optString("username").trim()
        val displayName = b.optString("displayName").trim()
        if (phone.isEmpty()) return fail(400, "Phone required")
        if (username.isEmpty()) return fail(400, "Username required")
        if (displayName.isEmpty()) return fail(400, "Display name required")
        if (users.values.any { it.phone != phone && it.username.equals(username, ignoreCase = true) })
            return fail(409, "Username already taken")
        val user = users.getOrPut(phone) { User(phone, username, displayName) }
        user.username = username
        user.displayName = displayName
        return ok().also { it.body.put("user", userJson(user)) }
    }

    private fun getUser(phone: String): Reply {
        val user = users[phone] ?: return fail(404, "Not found")
        return ok().also { it.body.put("user", userJson(user)) }
    }

    private fun search(rawQuery: String?): Reply {
        val q = rawQuery.orEmpty().split('&').firstOrNull { it.startsWith("q=") }
            ?.let { URLDecoder.decode(it.substring(2), "UTF-8") }.orEmpty().trim()
        val found = if (q.isEmpty()) emptyList() else users.values.filter {
            it.username.contains(q, ignoreCase = true) || it.displayName.contains(q, ignoreCase = true)
        }
        return Reply(200, JSONObject().put("users", JSONArray(found.map { userJson(it) })))
    }

    private fun createGroup(b: JSONObject): Reply {
        val name = b.optString("name").trim()
        val creator = b.optString("creatorPhone").trim()
        if (name.isEmpty()) return fail(400, "Group name required")
        if (creator.isEmpty()) return fail(400, "Phone required")
        val g = Group("g${nextGroupId++}", name, b.optString("description"), newInviteCode(), creator)
        g.members.add(Member(creator, b.optString("creatorName"), true))
        groups[g.id] = g
        return groupReply(g)
    }

    private fun joinGroup(b: JSONObject): Reply {
        val code = b.optString("inviteCode").trim()
        val phone = b.optString("userPhone").trim()
        val g = groups.values.firstOrNull { it.inviteCode.equals(code, ignoreCase = true) }
            ?: return fail(404, "Invalid invite code")
        if (phone.isEmpty()) return fail(400, "Phone required")
        if (g.members.none { it.phone == phone }) g.members.add(Member(phone, b.optString("userName"), false))
        return groupReply(g)
    }

    private fun userGroups(phone: String): Reply {
        val mine = groups.values.filter { g -> g.members.any { it.phone == phone } }
        return Reply(200, JSONObject().put("groups", JSONArray(mine.map { groupJson(it) })))
    }

    private fun byInvite(code: String): Reply {
        val g = groups.values.firstOrNull { it.inviteCode.equals(code.trim(), ignoreCase = true) }
            ?: return fail(404, "Group not found")
        return groupReply(g)
    }

    private fun addMember(id: String, b: JSONObject): Reply {
        val g = groups[id] ?: return fail(404, "Group not found")
        val admin = b.optString("adminPhone").trim()
        if (g.members.none { it.phone == admin && it.isAdmin }) return fail(403, "Only admins can add members")
        val phone = b.optString("phone").trim()
        if (phone.isEmpty()) return fail(400, "Phone required")
        if (g.members.none { it.phone == phone }) g.members.add(Member(phone, b.optString("displayName"), false))
        return groupReply(g)
    }

    private fun getMessages(id: String): Reply {
        val g = groups[id] ?: return fail(404, "Group not found")
        val arr = JSONArray(g.messages.map {
            JSONObject().put("fromPhone", it.fromPhone).put("fromName", it.fromName).put("text", it.text)
        })
        return Reply(200, JSONObject().put("messages", arr))
    }

    private fun postMessage(id: String, b: JSONObject): Reply {
        val g = groups[id] ?: return fail(404, "Group not found")
        val text = b.optString("text")
        if (text.isBlank()) return fail(400, "Text required")
        g.messages.add(Message(b.optString("fromPhone"), b.optString("fromName"), text))
        return ok()
    }

    private fun newInviteCode(): String {
        val chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
        var code: String
        do {
            code = (0 until 6).map { chars[random.nextInt(chars.length)] }.joinToString("")
        } while (groups.values.any { it.inviteCode == code })
        return code
    }

    private fun userJson(u: User) = JSONObject().put("phone", u.phone).put("username", u.username)
        .put("displayName", u.displayName).put("about", u.about)
        .put("verified", if (u.phone in verifiedPhones) 1 else 0).put("banned", if (u.banned) 1 else 0)

    private fun groupJson(g: Group) = JSONObject().put("id", g.id).put("name", g.name)
        .put("description", g.description).put("inviteCode", g.inviteCode).put("createdBy", g.createdBy)
        .put("members", JSONArray(g.members.map {
            JSONObject().put("phone", it.phone).put("displayName", it.displayName).put("isAdmin", it.isAdmin)
        }))

    private fun groupReply(g: Group) = ok().also { it.body.put("group", groupJson(g)) }
    private fun ok() = Reply(200, JSONObject().put("success", true))
    private fun fail(status: Int, error: String) = Reply(status, JSONObject().put("success", false).put("error", error))
}
