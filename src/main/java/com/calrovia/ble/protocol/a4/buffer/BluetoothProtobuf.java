/*
 * Encodes and decodes the protobuf messages exchanged with WECHAT-protocol devices, using
 * CodedOutputStream and CodedInputStream directly. Each outgoing message is immutable, is built by
 * its nested Builder with defaults for unset fields, and is serialized by Message.toByteArray,
 * which calls the subclass writeTo. A nested message is serialized on its own first and then
 * written as a length-delimited field. The only incoming type, SendDataToManufacturerSvrRequest,
 * is parsed by walking its tags and keeping field 2.
 */
package com.calrovia.ble.protocol.a4.buffer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

/**
 * The WeChat AirSync messages the scale and pedometer handlers exchange (written by hand over
 * protobuf-java's wire coding instead of generated from a .proto): the responses and pushes the
 * phone sends, and the data request the device sends. Field numbers as in the AirSync protocol:
 * BaseResponse{1 ErrCode}, AuthResponse{1 BaseResponse, 2 AesSessionKey}, InitResponse{1
 * BaseResponse, 2 UserIdHigh, 3 UserIdLow, 15 Time, 16 TimeZone},
 * SendDataToManufacturerSvrRequest{1 BaseRequest, 2 Data}, SendDataToManufacturerSvrResponse{1
 * BaseResponse, 2 Data}, ManufacturerSvrSendDataPush{1 BasePush, 2 Data}.
 */
public final class BluetoothProtobuf {
	private BluetoothProtobuf() {
	}

	/** A message: its fields written in field order. */
	private abstract static class Message {
		abstract void writeTo(CodedOutputStream out) throws IOException;

		/**
		 * CodedOutputStream buffers internally, so the flush is needed before the bytes are taken.
		 * An IOException becomes an unchecked IllegalStateException, so callers need no try block.
		 */
		public byte[] toByteArray() {
			try {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				CodedOutputStream out = CodedOutputStream.newInstance(b);
				writeTo(out);
				out.flush();
				return b.toByteArray();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static final class BaseResponse extends Message {
		private final int errCode;

		private BaseResponse(int errCode) {
			this.errCode = errCode;
		}

		public int getErrCode() {
			return errCode;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		void writeTo(CodedOutputStream out) throws IOException {
			// Written even when 0, so a default BaseResponse is the two bytes 08 00 (field 1,
			// varint, value 0). A negative code takes ten bytes, as int32 varints do.
			out.writeInt32(1, errCode);
		}

		public static final class Builder {
			private int errCode;

			public Builder setErrCode(int v) {
				errCode = v;
				return this;
			}

			public BaseResponse build() {
				return new BaseResponse(errCode);
			}
		}
	}

	/** The device's push header: no fields. */
	public static final class BasePush extends Message {
		public static Builder newBuilder() {
			return new Builder();
		}

		/**
		 * Writes nothing, so a BasePush embeds as an empty field, 0A 00.
		 */
		void writeTo(CodedOutputStream out) {
		}

		public static final class Builder {
			public BasePush build() {
				return new BasePush();
			}
		}
	}

	public static final class AuthResponse extends Message {
		private final BaseResponse base;
		private final ByteString key;

		private AuthResponse(BaseResponse base, ByteString key) {
			this.base = base;
			this.key = key;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		void writeTo(CodedOutputStream out) throws IOException {
			// The nested message goes out as bytes under tag 0A (field 1, length-delimited), the
			// same wire form as an embedded message. A default base with an empty key encodes as
			// 0A 02 08 00 12 00.
			out.writeByteArray(1, base.toByteArray());
			out.writeBytes(2, key);
		}

		public static final class Builder {
			/**
			 * These defaults let build() work with no setters called: errCode 0 and an empty key.
			 */
			private BaseResponse base = BaseResponse.newBuilder().build();
			private ByteString key = ByteString.EMPTY;

			public Builder setBaseResponse(BaseResponse v) {
				base = v;
				return this;
			}

			public Builder setAesSessionKey(ByteString v) {
				key = v;
				return this;
			}

			public AuthResponse build() {
				return new AuthResponse(base, key);
			}
		}
	}

	public static final class InitResponse extends Message {
		/**
		 * Keeps the Builder itself rather than a copy, so setters called on it after build()
		 * change what this message writes; use a new builder per message.
		 */
		private final Builder b;

		private InitResponse(Builder b) {
			this.b = b;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		void writeTo(CodedOutputStream out) throws IOException {
			out.writeByteArray(1, b.base.toByteArray());
			// UInt32 treats the int as unsigned, so a negative id becomes a five-byte varint
			// rather than ten bytes.
			out.writeUInt32(2, b.userIdHigh);
			out.writeUInt32(3, b.userIdLow);
			// Field 15 has the one tag byte 78. Field 16 needs the two tag bytes 80 01, because
			// its tag value no longer fits in one varint byte.
			out.writeInt32(15, b.time);
			out.writeInt32(16, b.timeZone);
		}

		public static final class Builder {
			private BaseResponse base = BaseResponse.newBuilder().build();
			private int userIdHigh, userIdLow, time, timeZone;

			public Builder setBaseResponse(BaseResponse v) {
				base = v;
				return this;
			}

			public Builder setUserIdHigh(int v) {
				userIdHigh = v;
				return this;
			}

			public Builder setUserIdLow(int v) {
				userIdLow = v;
				return this;
			}

			public Builder setTime(int v) {
				time = v;
				return this;
			}

			public Builder setTimeZone(int v) {
				timeZone = v;
				return this;
			}

			public InitResponse build() {
				return new InitResponse(this);
			}
		}
	}

	/** What the device sends: only its data (field 2) is read, the rest is skipped. */
	public static final class SendDataToManufacturerSvrRequest {
		private final ByteString data;

		private SendDataToManufacturerSvrRequest(ByteString data) {
			this.data = data;
		}

		public ByteString getData() {
			return data;
		}

		public static SendDataToManufacturerSvrRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
			try {
				CodedInputStream in = CodedInputStream.newInstance(bytes);
				ByteString data = ByteString.EMPTY;
				// readTag returns 0 at the end of input, which ends the loop. If field 2 appears
				// more than once, the last value wins.
				for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
					if (WireFormat.getTagFieldNumber(tag) == 2 && WireFormat.getTagWireType(tag) == WireFormat.WIRETYPE_LENGTH_DELIMITED)
						data = in.readBytes();
					else if (!in.skipField(tag))
						break;
				}
				return new SendDataToManufacturerSvrRequest(data);
			} catch (InvalidProtocolBufferException e) {
				throw e;
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e);
			}
		}
	}

	public static final class SendDataToManufacturerSvrResponse extends Message {
		private final BaseResponse base;
		private final ByteString data;

		private SendDataToManufacturerSvrResponse(BaseResponse base, ByteString data) {
			this.base = base;
			this.data = data;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		void writeTo(CodedOutputStream out) throws IOException {
			out.writeByteArray(1, base.toByteArray());
			out.writeBytes(2, data);
		}

		public static final class Builder {
			private BaseResponse base = BaseResponse.newBuilder().build();
			private ByteString data = ByteString.EMPTY;

			public Builder setBaseResponse(BaseResponse v) {
				base = v;
				return this;
			}

			public Builder setData(ByteString v) {
				data = v;
				return this;
			}

			public SendDataToManufacturerSvrResponse build() {
				return new SendDataToManufacturerSvrResponse(base, data);
			}
		}
	}

	public static final class ManufacturerSvrSendDataPush extends Message {
		private final BasePush push;
		private final ByteString data;

		private ManufacturerSvrSendDataPush(BasePush push, ByteString data) {
			this.push = push;
			this.data = data;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		void writeTo(CodedOutputStream out) throws IOException {
			// Example: data of the single byte AB encodes as 0A 00 12 01 AB.
			out.writeByteArray(1, push.toByteArray());
			out.writeBytes(2, data);
		}

		public static final class Builder {
			private BasePush push = BasePush.newBuilder().build();
			private ByteString data = ByteString.EMPTY;

			public Builder setBasePush(BasePush.Builder v) {
				// Takes a Builder rather than a BasePush and builds it immediately.
				push = v.build();
				return this;
			}

			public Builder setData(ByteString v) {
				data = v;
				return this;
			}

			public ManufacturerSvrSendDataPush build() {
				return new ManufacturerSvrSendDataPush(push, data);
			}
		}
	}
}
