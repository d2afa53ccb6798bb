package androidx.databinding;

/**
 * The app's merged mapper that DataBindingUtil asks; each module mapper brings the mappers it
 * depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new de.bradetor.mobil.commons.DataBinderMapperImpl());
    addMapper(new de.velvorio.ms.util.schnipsel.DataBinderMapperImpl());
  }
}
