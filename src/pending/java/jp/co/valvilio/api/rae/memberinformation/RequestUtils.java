/*
 * Converts JSON trees from a point-summary API into model objects, and checks raw responses for
 * error markers. GetPointSummaryResultDeserializer unwraps the first element of "data" and reads
 * it as a PointSummary. PointSummaryDeserializer builds its own reader, which is passed the date,
 * local-date and term-point deserializers paired with their target types. The term-point classes
 * then read their nested values through the gson field held by the calling context. checkForErrors
 * throws ApiException when an error pair or a non-zero result code is found.
 */
package jp.co.valvilio.api.rae.memberinformation;

import android.text.TextUtils;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import network.RequestError;

import com.google.gson.internal.bind.JsonTreeReader;
import com.google.gson.internal.bind.TreeTypeAdapter;

import h7.i_2;
import h7.j_2;
import h7.l_2;
import h7.m;
import h7.n_2;
import h7.o_2;
import h7.r_2;
import h7.s_2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.api.rae.memberinformation.model.GenderType;
import jp.co.valvilio.api.rae.memberinformation.model.GetPointSummaryResult;
import jp.co.valvilio.api.rae.memberinformation.model.GetRankResult;
import jp.co.valvilio.api.rae.memberinformation.model.LimitedTimePointDetails;
import jp.co.valvilio.api.rae.memberinformation.model.LimitedTimePointExpiration;
import jp.co.valvilio.api.rae.memberinformation.model.PointSummary;

import li.e_2;

import ni.b_2;
import ni.c_2;
import ni.f_2;

import errors.ApiException;

public final class RequestUtils {

    /**
     * Reads a PointSummary and makes sure its limited-time details are never null, so callers can
     * read the expiration list and count without checks.
     */
    public static class PointSummaryDeserializer implements n_2<PointSummary> {
        @Override
        public PointSummary deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            // A new reader is built on every call. It pairs each deserializer of this class with
            // the type it handles, so nested dates and term details inside the summary go through
            // them.
            i_2 gson = new j_2()
                    .c(new AutoParcelGsonTypeAdapterFactory())
                    .b(new ZonedDateTimeDeserializer(), li.o_2.class)
                    .b(new LocalDateDeserializer(), e_2.class)
                    .b(new TermPointDetailsWithInAMonthDeserializer(), LimitedTimePointExpiration.class)
                    .b(new TermPointDetailsDeserializer(), LimitedTimePointDetails.class)
                    .a();
            PointSummary pointSummary;
            // Reads into the concrete implementation type, not the PointSummary class, so this
            // deserializer is not used again for the same object.
            pointSummary = gson.e(new JsonTreeReader(json), PointSummary.getImplementationType());
            // A missing detail block is replaced with an empty expiration list and a count of 0.
            // The summary is rebuilt through edit() rather than changed in place.
            if (pointSummary.getLimitedTimePointDetails() == null) {
                LimitedTimePointDetails details = LimitedTimePointDetails.builder()
                        .pointsExpireWithinAMonth(new ArrayList<LimitedTimePointExpiration>())
                        .pointsValidForOverAMonth(0).build();
                pointSummary = pointSummary.edit().limitedTimePointDetails(details).build();
            }
            return pointSummary;
        }
    }

    /**
     * Parses a timestamp string such as "2020-01-31 23:59:59" and attaches the zone named "Japan".
     * The parser is built once per instance in the constructor and reused for every value.
     */
    public static class ZonedDateTimeDeserializer implements n_2<li.o_2> {
        public b_2 parser;

        public ZonedDateTimeDeserializer() {
            // The date-time pattern is followed by ".", then a fraction pattern "S", so a
            // fractional-seconds suffix is described after the seconds.
            parser = new c_2()
                    .g("yyyy-MM-dd HH:mm:ss")
                    .o()
                    .d(".")
                    .g("S")
                    .n()
                    .p();
        }

        @Override
        public li.o_2 deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            li.o_2 dateTime = null;
            String raw = json.f();
            try {
                // If parsing throws f_2, the value stays null and no error reaches the caller.
                li.f_2 temporal = parser.<li.f_2>b(raw, li.f_2.l);
                String name = "Japan";
                dateTime = li.o_2.e0(temporal, li.l_2.P(name), null);
            } catch (f_2 e) {
                if (!TextUtils.isEmpty(raw)) {
                }
            }
            return dateTime;
        }
    }

    public static class LocalDateDeserializer implements n_2<e_2> {
        /**
         * A public, mutable field, so callers can change the date format before deserializing.
         * Each call rebuilds the parser from its current value.
         */
        public String pattern="yyyy-MM-dd";
        @Override
        public e_2 deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            b_2 parser = new c_2().g(pattern).p();
            String raw = json.f();
            e_2 localDate = null;
            try {
                // A string that does not match the pattern throws f_2, which leaves localDate
                // null.
                localDate = parser.b(raw, e_2.m_2);
            } catch (f_2 e) {
                if (!TextUtils.isEmpty(raw)) {
                }
            }
            return localDate;
        }
    }

    /**
     * Expects a two-element array: element 0 holds "within_a_month", element 1 holds
     * "for_over_a_month".
     */
    public static class TermPointDetailsDeserializer implements n_2<LimitedTimePointDetails> {
        @Override
        public LimitedTimePointDetails deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {

            List<LimitedTimePointExpiration> termPointDetails = new ArrayList<LimitedTimePointExpiration>();
            LimitedTimePointDetails limitedTimePointDetails;
            // Any non-array input, including an object or a primitive, gives an empty list and a
            // count of 0 instead of failing.
            if (!(json instanceof l_2)) {
                limitedTimePointDetails = LimitedTimePointDetails.builder()
                        .pointsExpireWithinAMonth(termPointDetails)
                        .pointsValidForOverAMonth(0).build();
            } else {
                l_2 array = json.c();
                // The "within_a_month" entries are read only when that field is an array.
                // Otherwise the list stays empty, but element 1 is still read.
                if (array.g(0).d().g("within_a_month")instanceof l_2) {
                    l_2 withinAMonth = array.g(0).d().g("within_a_month").c();
                    for (int i = 0; i < withinAMonth.h.size(); i++) {
                        r_2 points = withinAMonth.g(i).d();
                        // Each entry goes back through the context's gson, so it reaches
                        // TermPointDetailsWithInAMonthDeserializer when that class is paired with
                        // this type.
                        termPointDetails.add(((TreeTypeAdapter.GsonContextImpl) context).this$0.gson
                                .e(new JsonTreeReader(points), LimitedTimePointExpiration.class));
                    }

                }
                // For example, [{"within_a_month":[]},{"for_over_a_month":120}] gives an empty
                // list and 120.
                int pointsValidForOverAMonth = array.g(1).d().g("for_over_a_month").b();
                limitedTimePointDetails = LimitedTimePointDetails.builder()
                        .pointsExpireWithinAMonth(termPointDetails)
                        .pointsValidForOverAMonth(pointsValidForOverAMonth).build();
            }

            return limitedTimePointDetails;
        }

    }

    /**
     * Reads {"record":[{"term_end":...},{"points":n}]} into one expiration entry.
     */
    public static class TermPointDetailsWithInAMonthDeserializer implements n_2<LimitedTimePointExpiration> {
        @Override
        public LimitedTimePointExpiration deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            r_2 jsonObject = json.d();
            l_2 array = jsonObject.g("record").c();

            int pointsValidForOverAMonth;
            LimitedTimePointExpiration limitedTimePointExpiration;
            // A missing "term_end" gives null here, which leaves the expiration date null instead
            // of parsing it.
            o_2 e0 = array.g(0).d().g("term_end");
            // The two parts of the entry are matched by position in "record", not by name.
            pointsValidForOverAMonth = array.g(1).d().g("points").b();

            limitedTimePointExpiration = LimitedTimePointExpiration.builder()
                    .expirationDate(e0 == null ? null
                            : ((TreeTypeAdapter.GsonContextImpl) context).this$0.gson
                                    .e(new JsonTreeReader(e0), e_2.class))
                    .points(pointsValidForOverAMonth).build();


            return limitedTimePointExpiration;
        }
    }

    public static class GetPointSummaryResultDeserializer implements n_2<GetPointSummaryResult> {

        @Override
        public GetPointSummaryResult deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            r_2 jsonObject = json.d();
            // Only the first element of "data" is used. An empty array makes g(0) fail.
            l_2 data = jsonObject.g("data").c();
            PointSummary pointSummary;
            pointSummary = ((TreeTypeAdapter.GsonContextImpl) context).this$0.gson
                    .e(new JsonTreeReader(data.g(0).d()), PointSummary.class);
            return GetPointSummaryResult.builder().pointSummary(pointSummary).build();
        }
    }

    /**
     * Maps the raw string to a GenderType through GenderType.toGenderType.
     */
    public static class GenderTypeDeserializer implements n_2<GenderType> {
        @Override
        public GenderType deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            GenderType genderType;
            // Locks on this deserializer instance, so calls sharing one instance convert one at a
            // time.
            synchronized (this) {
                genderType = GenderType.toGenderType(json.f());
            }
            return genderType;
        }
    }

    public static class BooleanDeserializer implements n_2<Boolean> {
        @Override
        public Boolean deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            Boolean canSkip;
            // Only the number 1 maps to true. For example, 0 or 2 both give false.
            canSkip = json.b() == 1;
            return canSkip;
        }
    }

    /**
     * Returns the first entry converted to a rank, or null when the list is empty.
     */
    public static class GetRankDeserializer implements n_2<GetRankResult> {
        @Override
        public GetRankResult deserialize(o_2 json, Type typeOfT,
                m context) throws s_2 {
            // The size check comes first, so g(0) is only called on a list with at least one
            // entry.
            o_2 jsonRank = json.d().i().h.size() == 0 ? null : json.d().i().g(0);
            return jsonRank == null ? null
                    : ((TreeTypeAdapter.GsonContextImpl) context).this$0.gson
                            .e(new JsonTreeReader(jsonRank), GetRankResult.getImplementationType());
        }
    }

    /**
     * Validates a response object before it is read. Normal return means neither error form was
     * found.
     */
    public static void checkForErrors(r_2 json) throws RequestError {
        // Determine if there is an error
        if (json.k("error") && json.k("error_description")) {
            String string = json.g("error").f();
            String description = json.g("error_description").f();

            // Both "error" and "error_description" must be present. Either one alone is not
            // treated as an error.
            throw new ApiException(string, description, null, null);
        }

        // A non-zero result code in the first data entry is reported as an error
        if (json.k("data")) {
            o_2 eb = json.g("data");
            if (eb instanceof l_2)
                if (json.i().h.size() != 0) {
                    eb = json.i().g(0);
                    if (eb instanceof r_2)
                        if (eb.d().k("result_code")) {
                            String rc = eb.d().g("result_code").f();

                            // The code is compared as a string, so "0" passes. Any other value,
                            // such as "1" or "00", throws with the code in the message.
                            if (!"0".equals(rc)) {
                                String st = "PointAPI invalid result code: " + rc;

                                throw new ApiException(rc, st, null, null);
                            }
                        }
                }
        }
    }
}
