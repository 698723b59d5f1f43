package fc

import retrofit2.HttpException
import retrofit2.Response

/** The body of a successful response; any other answer is thrown as the HttpException the runners read. */
fun <T> bodyOrThrow(response: Response<T>): T =
    if (response.isSuccessful) response.body()!! else throw HttpException(response)
