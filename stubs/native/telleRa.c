/*
 * Stand-in for the native capture library bound to telleRa.IIIlIlll1IllIlll (libtelleRa.so /
 * libtelleRa64.so): a device wrapper over libpcap. It lists the capture devices, opens a device
 * (or a capture file), sets a filter, sends raw frames, reads packets and reports statistics.
 * One device is open at a time. The natives no program uses (met8-met10, met14-met17) report
 * failure: false or UnsupportedOperationException.
 */
#include <jni.h>
#include <pcap.h>
#include <string.h>
#include <netinet/in.h>
#include <linux/if_packet.h>
#include <poll.h>

static pcap_t *handle;
static int timeoutMs;
static char errbuf[PCAP_ERRBUF_SIZE];

static void fail (JNIEnv *env, const char *cls, const char *msg) {
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

static pcap_t *opened (JNIEnv *env) {
	if (handle == NULL)
		fail(env, "java/io/IOException", "no capture device open");
	return handle;
}

/* count byte; per device: name length, name, 6 MAC bytes, address count, (length, address)... */
JNIEXPORT jbyteArray JNICALL Java_telleRa_IIIlIlll1IllIlll_met1 (JNIEnv *env, jclass cls) {
	pcap_if_t *all, *d;
	pcap_addr_t *a;
	unsigned char buf[65536], *p = buf + 1, *mac, *count;
	int n = 0, len;
	jbyteArray ret;
	if (pcap_findalldevs(&all, errbuf) != 0)
		return NULL;
	for (d = all; d != NULL && n < 255; d = d->next, n++) {
		len = strlen(d->name) > 255 ? 255 : strlen(d->name);
		*p++ = len;
		memcpy(p, d->name, len);
		p += len;
		mac = p;
		memset(mac, 0, 6);
		p += 6;
		count = p++;
		*count = 0;
		for (a = d->addresses; a != NULL && p < buf + sizeof(buf) - 300; a = a->next) {
			if (a->addr == NULL)
				continue;
			if (a->addr->sa_family == AF_PACKET) {
				memcpy(mac, ((struct sockaddr_ll *) a->addr)->sll_addr, 6);
			} else if (a->addr->sa_family == AF_INET) {
				*p++ = 4;
				memcpy(p, &((struct sockaddr_in *) a->addr)->sin_addr, 4);
				p += 4;
				(*count)++;
			} else if (a->addr->sa_family == AF_INET6) {
				*p++ = 16;
				memcpy(p, &((struct sockaddr_in6 *) a->addr)->sin6_addr, 16);
				p += 16;
				(*count)++;
			}
		}
	}
	pcap_freealldevs(all);
	buf[0] = n;
	ret = (*env)->NewByteArray(env, p - buf);
	(*env)->SetByteArrayRegion(env, ret, 0, p - buf, (jbyte *) buf);
	return ret;
}

/* open: null on success, else the error text */
static jstring opening (JNIEnv *env, pcap_t *p) {
	if (p == NULL)
		return (*env)->NewStringUTF(env, errbuf);
	if (handle != NULL)
		pcap_close(handle);
	handle = p;
	return NULL;
}

JNIEXPORT jstring JNICALL Java_telleRa_IIIlIlll1IllIlll_met2 (JNIEnv *env, jobject obj, jstring device,
		jint snaplen, jint promisc, jint timeout) {
	const char *name = (*env)->GetStringUTFChars(env, device, NULL);
	pcap_t *p = pcap_open_live(name, snaplen, promisc, timeout, errbuf);
	(*env)->ReleaseStringUTFChars(env, device, name);
	timeoutMs = timeout;
	return opening(env, p);
}

JNIEXPORT jstring JNICALL Java_telleRa_IIIlIlll1IllIlll_met3 (JNIEnv *env, jobject obj, jstring file) {
	const char *name = (*env)->GetStringUTFChars(env, file, NULL);
	pcap_t *p = pcap_open_offline(name, errbuf);
	(*env)->ReleaseStringUTFChars(env, file, name);
	return opening(env, p);
}

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met4 (JNIEnv *env, jobject obj) {
	if (handle != NULL)
		pcap_close(handle);
	handle = NULL;
}

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met5 (JNIEnv *env, jobject obj, jstring filter,
		jboolean optimize) {
	struct bpf_program prog;
	const char *text;
	pcap_t *p = opened(env);
	if (p == NULL)
		return;
	text = (*env)->GetStringUTFChars(env, filter, NULL);
	if (pcap_compile(p, &prog, text, optimize, PCAP_NETMASK_UNKNOWN) != 0 || pcap_setfilter(p, &prog) != 0)
		fail(env, "java/io/IOException", pcap_geterr(p));
	else
		pcap_freecode(&prog);
	(*env)->ReleaseStringUTFChars(env, filter, text);
}

static void le32 (unsigned char *b, unsigned int v) {
	b[0] = v; b[1] = v >> 8; b[2] = v >> 16; b[3] = v >> 24;
}

/* one packet record: seconds, microseconds, captured and original length (little-endian ints), the
 * offset of the frame (20, two bytes), two zero bytes, then the frame, zero bytes up to the next
 * 4-byte boundary (where the readers look for the next record); returns the record length */
static int record (unsigned char *out, struct pcap_pkthdr *h, const u_char *data) {
	int n = (20 + h->caplen + 3) & ~3;
	le32(out, h->ts.tv_sec);
	le32(out + 4, h->ts.tv_usec);
	le32(out + 8, h->caplen);
	le32(out + 12, h->len);
	le32(out + 16, 20);
	memcpy(out + 20, data, h->caplen);
	memset(out + 20 + h->caplen, 0, n - 20 - h->caplen);
	return n;
}

static jbyteArray bytes (JNIEnv *env, unsigned char *b, int n) {
	jbyteArray ret = (*env)->NewByteArray(env, n);
	(*env)->SetByteArrayRegion(env, ret, 0, n, (jbyte *) b);
	return ret;
}

static unsigned char buf[1 << 21];

/* one record; null when none came within the open timeout (block false) or at the end of a file */
JNIEXPORT jbyteArray JNICALL Java_telleRa_IIIlIlll1IllIlll_getAPacket (JNIEnv *env, jobject obj, jboolean block) {
	struct pcap_pkthdr *h;
	const u_char *data;
	int r;
	pcap_t *p = opened(env);
	if (p == NULL)
		return NULL;
	/* without a packet a live read may wait past its timeout, so a read that must not block
	 * polls for at most the open timeout instead */
	struct pollfd fd = { pcap_get_selectable_fd(p), POLLIN, 0 };
	pcap_setnonblock(p, !block, errbuf);
	while ((r = pcap_next_ex(p, &h, &data)) == 0 && block)
		;
	if (r == 0 && fd.fd >= 0 && poll(&fd, 1, timeoutMs) > 0)
		r = pcap_next_ex(p, &h, &data);
	return r == 1 ? bytes(env, buf, record(buf, h, data)) : NULL;
}

/* the records of every packet waiting now, one after another; null when none waits */
JNIEXPORT jbyteArray JNICALL Java_telleRa_IIIlIlll1IllIlll_getPackets (JNIEnv *env, jobject obj) {
	struct pcap_pkthdr *h;
	const u_char *data;
	int n = 0;
	pcap_t *p = opened(env);
	if (p == NULL)
		return NULL;
	pcap_setnonblock(p, 1, errbuf);
	while (n + 20 + 65536 <= sizeof(buf) && pcap_next_ex(p, &h, &data) == 1)
		n += record(buf + n, h, data);
	return n > 0 ? bytes(env, buf, n) : NULL;
}

static jint pcapStat (JNIEnv *env, int dropped) {
	struct pcap_stat s;
	pcap_t *p = opened(env);
	if (p == NULL || pcap_stats(p, &s) != 0)
		return -1;
	return dropped ? s.ps_drop : s.ps_recv;
}

JNIEXPORT jint JNICALL Java_telleRa_IIIlIlll1IllIlll_met6 (JNIEnv *env, jobject obj) {
	return pcapStat(env, 0);
}

JNIEXPORT jint JNICALL Java_telleRa_IIIlIlll1IllIlll_met7 (JNIEnv *env, jobject obj) {
	return pcapStat(env, 1);
}

/* sends the first size bytes of a direct buffer as one raw frame */
JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met13 (JNIEnv *env, jobject obj, jobject buf, jint size) {
	void *data = (*env)->GetDirectBufferAddress(env, buf);
	pcap_t *p = opened(env);
	if (p == NULL)
		return;
	if (data == NULL)
		fail(env, "java/io/IOException", "not a direct buffer");
	else if (pcap_inject(p, data, size) != size)
		fail(env, "java/io/IOException", pcap_geterr(p));
}

JNIEXPORT jboolean JNICALL Java_telleRa_IIIlIlll1IllIlll_met8 (JNIEnv *env, jobject obj, jint i) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_telleRa_IIIlIlll1IllIlll_met9 (JNIEnv *env, jobject obj, jint i) {
	return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_telleRa_IIIlIlll1IllIlll_met10 (JNIEnv *env, jobject obj, jint i) {
	return JNI_FALSE;
}

#define UNSUPPORTED fail(env, "java/lang/UnsupportedOperationException", "not in this device wrapper")

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met14 (JNIEnv *env, jobject obj, jobjectArray b, jint m,
		jint s, jint n) {
	UNSUPPORTED;
}

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met15 (JNIEnv *env, jobject obj, jobjectArray b, jint s,
		jintArray pos, jint n) {
	UNSUPPORTED;
}

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met16 (JNIEnv *env, jobject obj, jint total, jint count) {
	UNSUPPORTED;
}

JNIEXPORT void JNICALL Java_telleRa_IIIlIlll1IllIlll_met17 (JNIEnv *env, jobject obj, jint size) {
	UNSUPPORTED;
}
