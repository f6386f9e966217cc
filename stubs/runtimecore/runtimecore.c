/*
 * runtimecore: a plain stand-in for the map runtime's native core, which can't be had here. It
 * implements the native methods of com.esri.arcgisruntime.internal.jni, and
 * ArcGISRuntimeEnvironment.initialize() loads it. A native object is a C struct behind its handle.
 * Arrays keep their own copies and hand out copies, so each Java wrapper owns the handle it holds.
 * CoreNMEADataSource reads GGA, GSA and GSV sentences for real.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(cls, name) JNICALL Java_com_esri_arcgisruntime_internal_jni_##cls##_##name
#define H(p) ((jlong)(intptr_t)(p))
#define P(type, h) ((type *)(intptr_t)(h))

/* Every native object starts with this header. Live objects are kept in one list. */
typedef struct object object;
struct object {
  object *prev, *next;
  object *(*copy)(const object *);       /* NULL: the object can't be copied */
  void (*release)(JNIEnv *, object *);    /* frees what the object holds; may be NULL */
};

static object live = {&live, &live, NULL, NULL};
static pthread_mutex_t live_lock = PTHREAD_MUTEX_INITIALIZER;

static void *obj_new(size_t size, object *(*copy)(const object *),
                     void (*release)(JNIEnv *, object *)) {
  object *o = calloc(1, size);
  o->copy = copy;
  o->release = release;
  pthread_mutex_lock(&live_lock);
  o->prev = &live;
  o->next = live.next;
  live.next->prev = o;
  live.next = o;
  pthread_mutex_unlock(&live_lock);
  return o;
}

/* A copy of o's bytes as a new live object; the caller deep-copies what it points to. */
static void *obj_clone(const object *o, size_t size) {
  object *c = obj_new(size, o->copy, o->release);
  memcpy((char *)c + sizeof(object), (const char *)o + sizeof(object), size - sizeof(object));
  return c;
}

#define DESTROY(cls) \
  void FN(cls, nativeDestroy)(JNIEnv *env, jclass c, jlong h) { obj_free(env, P(object, h)); }
#define GET(type, cls, name, obj, field) \
  type FN(cls, name)(JNIEnv *env, jclass c, jlong self) { return P(obj, self)->field; }

static void obj_free(JNIEnv *env, object *o) {
  if (!o) return;
  pthread_mutex_lock(&live_lock);
  o->prev->next = o->next;
  o->next->prev = o->prev;
  pthread_mutex_unlock(&live_lock);
  if (o->release) o->release(env, o);
  free(o);
}

/* An object with no data of its own: localized resource, text guidance, route result, ... */
static object *plain_copy(const object *o) { return obj_clone(o, sizeof(object)); }
static jlong plain_new(void) { return H(obj_new(sizeof(object), plain_copy, NULL)); }

/* A string element of an array. */
typedef struct { object o; char *text; } string_obj;
static void string_release(JNIEnv *env, object *o) { free(((string_obj *)o)->text); }
static object *string_copy(const object *o);
static string_obj *string_new(const char *text) {
  string_obj *s = obj_new(sizeof(string_obj), string_copy, string_release);
  s->text = strdup(text);
  return s;
}
static object *string_copy(const object *o) { return &string_new(((const string_obj *)o)->text)->o; }

static jbyteArray utf8(JNIEnv *env, const char *text) {
  jsize n = (jsize)strlen(text);
  jbyteArray a = (*env)->NewByteArray(env, n);
  (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)text);
  return a;
}

/* Arrays. */
typedef struct { object o; size_t size, capacity; object **items; } array_obj;
static object *array_copy(const object *o);
static void array_release(JNIEnv *env, object *o) {
  array_obj *a = (array_obj *)o;
  for (size_t i = 0; i < a->size; i++) obj_free(env, a->items[i]);
  free(a->items);
}
static array_obj *array_new(void) { return obj_new(sizeof(array_obj), array_copy, array_release); }
static void array_push(array_obj *a, object *item) {
  if (a->size == a->capacity) {
    a->capacity = a->capacity ? 2 * a->capacity : 8;
    a->items = realloc(a->items, a->capacity * sizeof(object *));
  }
  a->items[a->size++] = item;
}
static object *array_copy(const object *o) {
  const array_obj *a = (const array_obj *)o;
  array_obj *c = array_new();
  for (size_t i = 0; i < a->size; i++) array_push(c, a->items[i]->copy(a->items[i]));
  return &c->o;
}

jlong FN(CoreArray, nativeCreate)(JNIEnv *env, jclass c) { return H(array_new()); }
DESTROY(CoreArray)
GET(jlong, CoreArray, nativeGetSize, array_obj, size)
jlong FN(CoreArray, nativeAt)(JNIEnv *env, jclass c, jlong self, jlong index) {
  array_obj *a = P(array_obj, self);
  if (index < 0 || (size_t)index >= a->size) return 0;
  return H(a->items[index]->copy(a->items[index]));
}
jbyteArray FN(CoreArray, nativeGetString)(JNIEnv *env, jclass c, jlong self, jlong index) {
  array_obj *a = P(array_obj, self);
  if (index < 0 || (size_t)index >= a->size || a->items[index]->copy != string_copy) return NULL;
  return utf8(env, ((string_obj *)a->items[index])->text);
}
void FN(CoreArray, nativeAdd)(JNIEnv *env, jclass c, jlong self, jlong element) {
  object *e = P(object, element);
  if (e && e->copy) array_push(P(array_obj, self), e->copy(e));
}

/* String dictionaries: an array of strings, each key followed by its value. */
static const char *text(const array_obj *a, size_t i) { return ((string_obj *)a->items[i])->text; }
static long dict_find(const array_obj *d, const char *key) {
  for (size_t i = 0; i < d->size; i += 2)
    if (strcmp(text(d, i), key) == 0) return (long)i + 1;
  return -1;
}
static void dict_put(array_obj *d, const char *key, const char *value) {
  long i = dict_find(d, key);
  if (i >= 0) {
    string_release(NULL, d->items[i]);
    ((string_obj *)d->items[i])->text = strdup(value);
    return;
  }
  array_push(d, &string_new(key)->o);
  array_push(d, &string_new(value)->o);
}

jlong FN(CoreStringDictionary, nativeCreate)(JNIEnv *env, jclass c) { return H(array_new()); }
DESTROY(CoreStringDictionary)
jbyteArray FN(CoreStringDictionary, nativeAt)(JNIEnv *env, jclass c, jlong self, jstring key) {
  const char *k = (*env)->GetStringUTFChars(env, key, NULL);
  array_obj *d = P(array_obj, self);
  long i = dict_find(d, k);
  (*env)->ReleaseStringUTFChars(env, key, k);
  return i < 0 ? NULL : utf8(env, text(d, i));
}
jlong FN(CoreStringDictionary, nativeGetKeys)(JNIEnv *env, jclass c, jlong self) {
  array_obj *d = P(array_obj, self), *keys = array_new();
  for (size_t i = 0; i < d->size; i += 2) array_push(keys, &string_new(text(d, i))->o);
  return H(keys);
}

/* Points. */
typedef struct { object o; double x, y; } point_obj;
jlong FN(CorePoint, nativeCreate)(JNIEnv *env, jclass c, jdouble x, jdouble y) {
  point_obj *p = obj_new(sizeof(point_obj), NULL, NULL);
  p->x = x;
  p->y = y;
  return H(p);
}
DESTROY(CorePoint)

/* NMEA satellites. */
typedef struct { object o; int id; double elevation, azimuth; jboolean in_use; } satellite_obj;
static object *satellite_copy(const object *o) { return obj_clone(o, sizeof(satellite_obj)); }
static satellite_obj *satellite_new(int id, double elevation, double azimuth, int in_use) {
  satellite_obj *s = obj_new(sizeof(satellite_obj), satellite_copy, NULL);
  s->id = id;
  s->elevation = elevation;
  s->azimuth = azimuth;
  s->in_use = in_use;
  return s;
}
jlong FN(CoreNMEASatelliteInfo, nativeCreate)(JNIEnv *env, jclass c, jint id, jdouble elevation, jdouble azimuth, jboolean in_use) {
  return H(satellite_new(id, elevation, azimuth, in_use));
}
DESTROY(CoreNMEASatelliteInfo)
GET(jint, CoreNMEASatelliteInfo, nativeGetId, satellite_obj, id)
GET(jdouble, CoreNMEASatelliteInfo, nativeGetElevation, satellite_obj, elevation)
GET(jdouble, CoreNMEASatelliteInfo, nativeGetAzimuth, satellite_obj, azimuth)
GET(jboolean, CoreNMEASatelliteInfo, nativeGetIsInUse, satellite_obj, in_use)

/* NMEA locations: the stand-in keeps the values that CoreNMEALocation reads. fix_type and
 * accuracy_type hold the values of CoreNMEAFixType and CoreNMEAAccuracyType. */
enum { ACCURACY_GST, ACCURACY_GSA, ACCURACY_GGA };
typedef struct {
  object o;
  double pdop, hdop, vdop, dgps_age, geoid_separation;
  int station_id, fix_type, accuracy_type;
  array_obj *satellites;
} location_obj;
static object *location_copy(const object *o) {
  location_obj *c = obj_clone(o, sizeof(location_obj));
  c->satellites = (array_obj *)array_copy(&c->satellites->o);
  return &c->o;
}
static void location_release(JNIEnv *env, object *o) { obj_free(env, &((location_obj *)o)->satellites->o); }
static location_obj *location_new(void) { return obj_new(sizeof(location_obj), location_copy, location_release); }

jlong FN(CoreNMEALocation, nativeCreate)(JNIEnv *env, jclass c, jlong time, jlong position,
    jdouble horizontal_accuracy, jdouble vertical_accuracy, jdouble velocity, jdouble course,
    jboolean last_known, jdouble pdop, jdouble hdop, jdouble vdop, jdouble dgps_age, jint station_id,
    jint fix_type, jlong satellites, jint accuracy_type, jdouble geoid_separation) {
  location_obj *l = location_new();
  l->pdop = pdop;
  l->hdop = hdop;
  l->vdop = vdop;
  l->dgps_age = dgps_age;
  l->station_id = station_id;
  l->fix_type = fix_type;
  l->satellites = (array_obj *)array_copy(P(object, satellites));
  l->accuracy_type = accuracy_type;
  l->geoid_separation = geoid_separation;
  return H(l);
}
DESTROY(CoreLocation)
GET(jdouble, CoreNMEALocation, nativeGetDGPSAge, location_obj, dgps_age)
GET(jdouble, CoreNMEALocation, nativeGetHDOP, location_obj, hdop)
GET(jdouble, CoreNMEALocation, nativeGetPDOP, location_obj, pdop)
GET(jdouble, CoreNMEALocation, nativeGetVDOP, location_obj, vdop)
GET(jint, CoreNMEALocation, nativeGetAccuracyType, location_obj, accuracy_type)
GET(jint, CoreNMEALocation, nativeGetFixType, location_obj, fix_type)
GET(jdouble, CoreNMEALocation, nativeGetGeoidSeparation, location_obj, geoid_separation)
GET(jint, CoreNMEALocation, nativeGetReferenceStationId, location_obj, station_id)
jlong FN(CoreNMEALocation, nativeGetSatellites)(JNIEnv *env, jclass c, jlong self) {
  return H(array_copy(&P(location_obj, self)->satellites->o));
}

/* Callbacks: the id is the handle of an object that holds a global reference to the owner. */
typedef struct { object o; jobject owner; } callback_obj;
static void callback_release(JNIEnv *env, object *o) { (*env)->DeleteGlobalRef(env, ((callback_obj *)o)->owner); }
static jlong callback_new(JNIEnv *env, jobject owner) {
  callback_obj *cb = obj_new(sizeof(callback_obj), NULL, callback_release);
  cb->owner = (*env)->NewGlobalRef(env, owner);
  return H(cb);
}
#define CALLBACK(cls, slot, destroy) \
  jlong FN(cls, nativeSet##slot##Callback)(JNIEnv *env, jclass c, jlong self, jobject owner) { \
    return callback_new(env, owner); \
  } \
  void FN(cls, destroy)(JNIEnv *env, jclass c, jlong self, jlong id) { obj_free(env, P(object, id)); }

#define PLAIN(cls) \
  jlong FN(cls, nativeCreate)(JNIEnv *env, jclass c) { return plain_new(); } \
  DESTROY(cls)

PLAIN(CoreLocalizedResource)
PLAIN(CoreTextGuidanceNotification)
PLAIN(CoreRouteResult)
PLAIN(CoreLocalizedResources)
PLAIN(CoreNavigationResources)
PLAIN(CoreRouteTrackerListener)
CALLBACK(CoreLocalizedResources, GetSupportedLanguages, nativeDestroyLocalizedResourcesGetSupportedLanguagesCallback)
CALLBACK(CoreNavigationResources, LoadAbbreviationDictionary, nativeDestroyNavigationResourcesLoadAbbreviationDictionaryCallback)
CALLBACK(CoreRouteTrackerListener, OnNewTextGuidance, nativeDestroyRouteTrackerListenerOnNewTextGuidanceCallback)
CALLBACK(CoreRouteTrackerListener, OnRerouteStarted, nativeDestroyRouteTrackerListenerOnRerouteStartedCallback)
CALLBACK(CoreRouteTrackerListener, OnRerouteFinished, nativeDestroyRouteTrackerListenerOnRerouteFinishedCallback)
CALLBACK(CoreRouteTrackerListener, OnRerouteFailed, nativeDestroyRouteTrackerListenerOnRerouteFailedCallback)
CALLBACK(CoreRouteTrackerListener, OnDestinationStatusChanged, nativeDestroyRouteTrackerListenerOnDestinationStatusChangedCallback)
CALLBACK(CoreRouteTrackerListener, OnTrackingStatusChanged, nativeDestroyRouteTrackerListenerOnTrackingStatusChangedCallback)

/* NMEA data sources. Bytes collect in line until a sentence ends; GSA and GSV values are kept
 * until the next GGA makes a location of them. A sentence longer than line is cut, and dropped. */
#define MAX_SENTENCE 256
#define MAX_SATELLITES 64
typedef struct {
  object o;
  callback_obj *callback;
  char line[MAX_SENTENCE + 1];
  size_t length;
  int gsa_read, gsa_after_gga;
  double pdop, hdop, vdop;
  int in_use[MAX_SATELLITES], in_use_count;
  struct { char talker[3]; int id; double elevation, azimuth; } satellites[MAX_SATELLITES];
  int satellite_count;
} nmea_obj;

static void nmea_release(JNIEnv *env, object *o) { obj_free(env, &((nmea_obj *)o)->callback->o); }

jlong FN(CoreNMEADataSource, nativeCreate)(JNIEnv *env, jclass c) {
  nmea_obj *n = obj_new(sizeof(nmea_obj), NULL, nmea_release);
  n->pdop = n->hdop = n->vdop = NAN;
  return H(n);
}
DESTROY(CoreNMEADataSource)
jlong FN(CoreNMEADataSource, nativeSetOnLocationChangedCallback)(JNIEnv *env, jclass c, jlong self, jobject owner) {
  nmea_obj *n = P(nmea_obj, self);
  jlong id = callback_new(env, owner);
  n->callback = P(callback_obj, id);
  return id;
}
void FN(CoreNMEADataSource, nativeDestroyNMEADataSourceOnLocationChangedCallback)(JNIEnv *env, jclass c, jlong self, jlong id) {
  nmea_obj *n = P(nmea_obj, self);
  if (n->callback == P(callback_obj, id)) n->callback = NULL;
  obj_free(env, P(object, id));
}

/* A number field, or NaN when it is empty. */
static double number(const char *field) { return *field ? strtod(field, NULL) : NAN; }

static void nmea_gsa(nmea_obj *n, char **f, int count) {
  if (count < 18) return;
  if (n->gsa_after_gga) { n->in_use_count = 0; n->gsa_after_gga = 0; }
  for (int i = 3; i <= 14; i++)
    if (*f[i] && n->in_use_count < MAX_SATELLITES) n->in_use[n->in_use_count++] = atoi(f[i]);
  n->pdop = number(f[15]);
  n->hdop = number(f[16]);
  n->vdop = number(f[17]);
  n->gsa_read = 1;
}

static void nmea_gsv(nmea_obj *n, const char *talker, char **f, int count) {
  if (count < 4) return;
  if (atoi(f[2]) == 1) {  /* the first message of a talker's series replaces its satellites */
    int kept = 0;
    for (int i = 0; i < n->satellite_count; i++)
      if (strcmp(n->satellites[i].talker, talker) != 0) n->satellites[kept++] = n->satellites[i];
    n->satellite_count = kept;
  }
  for (int i = 4; i + 2 < count && n->satellite_count < MAX_SATELLITES; i += 4) {
    if (!*f[i]) continue;
    memcpy(n->satellites[n->satellite_count].talker, talker, 3);
    n->satellites[n->satellite_count].id = atoi(f[i]);
    n->satellites[n->satellite_count].elevation = number(f[i + 1]);
    n->satellites[n->satellite_count++].azimuth = number(f[i + 2]);
  }
}

static void nmea_gga(JNIEnv *env, nmea_obj *n, char **f, int count) {
  if (count < 15) return;
  location_obj *l = location_new();
  l->fix_type = atoi(f[6]);
  l->hdop = *f[8] ? number(f[8]) : n->hdop;
  l->geoid_separation = number(f[11]);
  l->dgps_age = number(f[13]);
  l->station_id = atoi(f[14]);
  l->pdop = n->pdop;
  l->vdop = n->vdop;
  l->accuracy_type = n->gsa_read ? ACCURACY_GSA : ACCURACY_GGA;
  l->satellites = array_new();
  for (int i = 0; i < n->satellite_count; i++) {
    int in_use = 0;
    for (int k = 0; k < n->in_use_count; k++) in_use |= n->in_use[k] == n->satellites[i].id;
    array_push(l->satellites, &satellite_new(n->satellites[i].id, n->satellites[i].elevation,
                                             n->satellites[i].azimuth, in_use)->o);
  }
  n->gsa_after_gga = 1;
  if (!n->callback) { obj_free(env, &l->o); return; }
  /* From here on the Java wrapper that onOnLocationChangedFn makes owns the location. */
  jobject owner = n->callback->owner;
  jclass owner_class = (*env)->GetObjectClass(env, owner);
  jmethodID m = (*env)->GetMethodID(env, owner_class, "onOnLocationChangedFn", "(J)V");
  (*env)->DeleteLocalRef(env, owner_class);
  (*env)->CallVoidMethod(env, owner, m, H(l));
}

/* One "$...*hh" sentence: dropped unless its checksum holds. */
static void nmea_sentence(JNIEnv *env, nmea_obj *n, char *s) {
  char *star = strchr(s, '*');
  if (*s != '$' || !star || strlen(star) < 3) return;
  unsigned sum = 0;
  for (char *p = s + 1; p < star; p++) sum ^= (unsigned char)*p;
  if (strtoul((char[]){star[1], star[2], 0}, NULL, 16) != sum) return;
  *star = 0;
  char *f[40];
  int count = 0;
  for (char *p = s + 1; count < 40; p++) {
    f[count++] = p;
    p = strchr(p, ',');
    if (!p) break;
    *p = 0;
  }
  if (strlen(f[0]) != 5) return;
  char talker[3] = {f[0][0], f[0][1], 0};
  const char *type = f[0] + 2;
  if (strcmp(type, "GGA") == 0) nmea_gga(env, n, f, count);
  else if (strcmp(type, "GSA") == 0) nmea_gsa(n, f, count);
  else if (strcmp(type, "GSV") == 0) nmea_gsv(n, talker, f, count);
}

void FN(CoreNMEADataSource, nativeParseData)(JNIEnv *env, jclass c, jlong self, jbyteArray data) {
  nmea_obj *n = P(nmea_obj, self);
  if (!data) return;
  jsize size = (*env)->GetArrayLength(env, data);
  jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
  for (jsize i = 0; i < size && !(*env)->ExceptionCheck(env); i++) {
    char ch = (char)bytes[i];
    if (ch == '$') n->length = 0;
    if (ch == '\r' || ch == '\n') {
      n->line[n->length] = 0;
      if (n->length) nmea_sentence(env, n, n->line);
      n->length = 0;
    } else if (n->length < MAX_SENTENCE) {
      n->line[n->length++] = ch;
    }
  }
  (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}

/* For tests that play the core's part (com.esri.arcgisruntime.internal.jni.CoreStandIn). */
jboolean FN(CoreStandIn, nativeIsLive)(JNIEnv *env, jclass c, jlong h) {
  jboolean found = JNI_FALSE;
  pthread_mutex_lock(&live_lock);
  for (object *o = live.next; o != &live; o = o->next)
    if (H(o) == h) found = JNI_TRUE;
  pthread_mutex_unlock(&live_lock);
  return found;
}
void FN(CoreStandIn, nativePut)(JNIEnv *env, jclass c, jlong dictionary, jstring key, jstring value) {
  const char *k = (*env)->GetStringUTFChars(env, key, NULL), *v = (*env)->GetStringUTFChars(env, value, NULL);
  dict_put(P(array_obj, dictionary), k, v);
  (*env)->ReleaseStringUTFChars(env, key, k);
  (*env)->ReleaseStringUTFChars(env, value, v);
}
